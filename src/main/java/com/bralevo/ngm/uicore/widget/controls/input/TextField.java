/*
 * Single-line text input that can mask what it shows. It turns wrapping off and aligns text
 * centre-left. Text assigned to it is cut to the maximum length. Setting the text, the format or
 * password mode all go through updateFieldContent, which gives the painter either the plain text
 * or a run of asterisks of the same length. The platform input gets the current password flag each
 * time it is obtained.
 */
package com.bralevo.ngm.uicore.widget.controls.input;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.platform.widgets.PlatformInput;
import com.bralevo.ngm.uicore.project.Widgets;
import com.bralevo.ngm.uicore.resources.TextFormat;

import java.util.Arrays;

public class TextField
        extends TextInput {

    /* ---------------------------------------
     * LIFECYCLE
     * ---------------------------------------*/

    public TextField() {
        super();
        setNowrap(true);
        setTextAlign(Pos.CENTER_LEFT);
    }

    @Override
    public void setup(JMObject<JMNode> cfg) {
        super.setup(cfg);
        // The flag is applied only when the key is present, so a config without it keeps the
        // current mode.
        if (cfg.contains("password"))
            setPassword(cfg.getBoolean("password", false));
    }

    @Override
    protected PlatformInput getInput() {
        PlatformInput input = Widgets.platform().getTextField();
        input.setPassword(isPassword);
        return input;
    }

    @Override
    protected float computePrefWidth(float height) {
        // Room for about ten characters of the measured glyph width, plus a 10-unit buffer and the
        // horizontal padding: a glyph width of 8 and a padding width of 6 give 80 + 10 + 6 = 96.
        return 10 * charBounds().x() + 10 + getTextPadding().width(); // buffer
    }

    @Override
    protected float computePrefHeight(float width) {
        return charBounds().y() + getTextPadding().height();
    }

    /* ---------------------------------------
     * TEXT
     * ---------------------------------------*/

    private boolean isPassword;
    private String echoText;

    public boolean isPassword() {
        return isPassword;
    }

    public void setPassword(boolean value) {
        isPassword = value;
        updateFieldContent(getText());
    }

    @Override
    public void setTextValue(String value) {
        // A maximum of -1 means no limit; with a maximum of 5, "abcdefg" is stored as "abcde".
        if (value != null && getMaxLength() != -1 && value.length() > getMaxLength()) {
            value = value.substring(0, getMaxLength());
        }
        super.setTextValue(value);
        updateFieldContent(value);
    }

    @Override
    public void setTextFormat(TextFormat textFormat) {
        super.setTextFormat(textFormat);
        updateFieldContent(getText());
    }

    private void updateFieldContent(String text) {
        String content;
        if (isPassword()) {
            // Every echo character is the same, so the cached mask is rebuilt only when its length
            // no longer matches the text; null text gives a null mask.
            if (text == null || echoText == null || echoText.length() != text.length()) {
                echoText = echo(text);
            }
            content = echoText;
        } else {
            content = text;
            // Clearing the cache forces a rebuild the next time password mode is switched on.
            echoText = null;
        }
        getTextPainter().setText(content);
        onTextDataInvalidated();
    }

    private static String echo(String text) {
        String echo = null;
        if (text != null) {
            char[] stars = new char[text.length()];
            Arrays.fill(stars, '*');
            echo = new String(stars);
        }
        return echo;
    }

}
