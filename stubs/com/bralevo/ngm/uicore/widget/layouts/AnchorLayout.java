/*
 * Stand-in for the game engine (headless, no drawing): places each child by its anchors (top,
 * right, bottom, left; pixels or percent of the parent; null leaves that side free).
 */
package com.bralevo.ngm.uicore.widget.layouts;

import com.bralevo.ngm.uicore.common.Pos;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;

public class AnchorLayout extends Layout {

    private static final String ANCHORS = "layout-anchors";
    private static final String ALIGNMENT = "layout-alignment";

    /**
     * "top right bottom left" (one value for all, two for vertical and horizontal); each "null",
     * a number, "Npx" or "N%".
     */
    public static void setAnchors(Widget child, String anchors) {
        String[] parts = anchors.trim().split("\\s+");
        String[] all = new String[4];
        for (int i = 0; i < 4; i++) {
            all[i] = parts.length == 1 ? parts[0] : parts.length == 2 ? parts[i % 2] : parts[Math.min(i, parts.length - 1)];
        }
        child.setProperty(ANCHORS, all);
        child.requestLayout();
    }

    public static void setAnchors(Widget child, Float all) {
        setAnchors(child, all, all, all, all);
    }

    public static void setAnchors(Widget child, Float vertical, Float horizontal) {
        setAnchors(child, vertical, horizontal, vertical, horizontal);
    }

    public static void setAnchors(Widget child, Float top, Float right, Float bottom, Float left) {
        child.setProperty(ANCHORS, new String[]{str(top), str(right), str(bottom), str(left)});
        child.requestLayout();
    }

    public static void setAlignment(Widget child, Pos alignment) {
        child.setProperty(ALIGNMENT, alignment);
    }

    private static String str(Float value) {
        return value == null ? "null" : value.toString();
    }

    /**
     * The anchor in pixels for the parent size, or null.
     */
    private static Float value(String anchor, float parentSize) {
        if (anchor == null || anchor.equals("null")) {
            return null;
        }
        if (anchor.endsWith("%")) {
            return parentSize * Float.parseFloat(anchor.substring(0, anchor.length() - 1)) / 100f;
        }
        return Float.parseFloat(anchor.endsWith("px") ? anchor.substring(0, anchor.length() - 2) : anchor);
    }

    @Override
    public void layout(ParentWidget parent) {
        float pw = parent.width();
        float ph = parent.height();
        for (Widget child : parent.getChildren()) {
            if (!child.isManaged()) {
                continue;
            }
            String[] anchors = (String[]) child.getProperty(ANCHORS);
            if (anchors == null) {
                anchors = new String[]{"null", "null", "null", "null"};
            }
            Float top = value(anchors[0], ph);
            Float right = value(anchors[1], pw);
            Float bottom = value(anchors[2], ph);
            Float left = value(anchors[3], pw);
            float w = left != null && right != null ? pw - left - right : child.prefWidth(-1);
            float h = top != null && bottom != null ? ph - top - bottom : child.prefHeight(-1);
            float x = left != null ? left : right != null ? pw - right - w : 0;
            float y = top != null ? top : bottom != null ? ph - bottom - h : 0;
            child.resize(Math.max(0, w), Math.max(0, h));
            child.relocate(x, y);
        }
    }
}
