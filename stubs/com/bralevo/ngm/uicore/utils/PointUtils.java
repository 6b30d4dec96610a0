/*
 * Stand-in for the game engine (headless, no drawing): point arithmetic.
 */
package com.bralevo.ngm.uicore.utils;

import com.bralevo.ngm.uicore.common.IPoint2D;

public final class PointUtils {

    private PointUtils() {
    }

    public static float distance(IPoint2D a, IPoint2D b) {
        float dx = a.x() - b.x();
        float dy = a.y() - b.y();
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static IPoint2D sub(IPoint2D a, IPoint2D b, IPoint2D target) {
        return target.set(a.x() - b.x(), a.y() - b.y());
    }

    public static IPoint2D add(IPoint2D a, IPoint2D b, IPoint2D target) {
        return target.set(a.x() + b.x(), a.y() + b.y());
    }
}
