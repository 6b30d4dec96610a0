/*
 * Stand-in for the game engine (headless, no drawing): a labeled widget that takes clicks; a click
 * (or click()) hands an ActionEvent to its action handler.
 */
package com.bralevo.ngm.uicore.widget.controls;

import com.bralevo.ngm.uicore.events.common.ActionEvent;
import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.utils.concurrent.Handler;

public class Button extends Labeled {

    private Handler<ActionEvent> onAction;

    public Button() {
        setInteractive(true);
    }

    public Button(String text) {
        super(text);
        setInteractive(true);
    }

    public Handler<ActionEvent> getOnAction() {
        return onAction;
    }

    public void setOnAction(Handler<ActionEvent> onAction) {
        this.onAction = onAction;
    }

    /**
     * Fires the action as a click would; when checkState is true a disabled or hidden button does
     * nothing.
     */
    public void click(boolean checkState) {
        if (checkState && (isDisabled(true) || !isVisible(true))) {
            return;
        }
        fireAction();
    }

    protected void fireAction() {
        ActionEvent event = new ActionEvent(this);
        fireEvent(event);
        if (onAction != null) {
            onAction.handle(event);
        }
    }

    @Override
    protected void onClick(ClickEvent click) {
        super.onClick(click);
        fireAction();
    }
}
