/*
 * Stand-in for the game engine (headless, no drawing): an affine transform (m00 m01 tx / m10 m11 ty).
 */
package com.bralevo.ngm.uicore.common;

public class Transform2D {

    private float m00 = 1, m01, m10, m11 = 1, tx, ty;

    public Transform2D set(Transform2D t) {
        m00 = t.m00;
        m01 = t.m01;
        m10 = t.m10;
        m11 = t.m11;
        tx = t.tx;
        ty = t.ty;
        return this;
    }

    public Transform2D translate(float x, float y) {
        tx += m00 * x + m01 * y;
        ty += m10 * x + m11 * y;
        return this;
    }

    public Transform2D scale(float sx, float sy) {
        m00 *= sx;
        m10 *= sx;
        m01 *= sy;
        m11 *= sy;
        return this;
    }

    public Transform2D setScale(float sx, float sy) {
        m00 = sx;
        m11 = sy;
        m01 = 0;
        m10 = 0;
        return this;
    }

    public IPoint2D transform(float x, float y, IPoint2D target) {
        return target.set(m00 * x + m01 * y + tx, m10 * x + m11 * y + ty);
    }

    public IPoint2D transformInvert(float x, float y, IPoint2D target) {
        float det = m00 * m11 - m01 * m10;
        float dx = x - tx;
        float dy = y - ty;
        return target.set((m11 * dx - m01 * dy) / det, (m00 * dy - m10 * dx) / det);
    }
}
