package com.bralevo.ngm.uicore.common;

/**
 * A point or a size in two dimensions.
 */
public interface IPoint2D {

    float x();

    float y();

    /**
     * Sets both coordinates and returns this point.
     */
    IPoint2D set(float x, float y);
}
