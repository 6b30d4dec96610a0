/*
 * Embeds a Scene in the widget tree by stretching the scene's root to fill a clipped anchor-layout
 * region. It forwards visibility changes to the scene, calling onShow or onHide only when the
 * effective visibility actually flips.
 */
package com.bralevo.ngm.uicore.module.debug;

import com.bralevo.ngm.uicore.events.interaction.ClickEvent;
import com.bralevo.ngm.uicore.events.interaction.InteractionEvent;
import com.bralevo.ngm.uicore.stage.Scene;
import com.bralevo.ngm.uicore.widget.layouts.AnchorLayout;
import com.bralevo.ngm.uicore.widget.parents.Region;
import com.bralevo.utils.concurrent.Handler;

public class SceneWidget extends Region {

    /**
     * Starts false, so the first visibility check that finds the widget visible triggers onShow.
     */
    private boolean lastVisible = false;
    private Scene content;

    public SceneWidget(Scene content) {
        setLayout(new AnchorLayout());
        this.content = content;

        AnchorLayout.setAnchors(this.content.root(), 0f);

        addChildren(content.root());
        setClipped(true);
        setOnClick(new Handler<ClickEvent>() {
            @Override
            public void handle(ClickEvent event) {
                System.out.println("Scene widget click");
            }
        });
    }

    @Override
    protected void onVisibleChange() {
        super.onVisibleChange();
        boolean nowVisible = isVisible(true);
        // Repeated notifications with the same visibility are ignored, so onShow and onHide always
        // alternate and are never sent twice in a row.
        if (nowVisible == lastVisible) return;//Nothing to do here
        lastVisible = nowVisible;
        if (nowVisible) {
            content.onShow();
        } else {
            content.onHide();
        }
    }

    @Override
    public void onInteractionStart(InteractionEvent event) {
        super.onInteractionStart(event);
    }

    public Scene getContent() {
        return content;
    }
}
