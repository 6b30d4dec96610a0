package com.bralevo.ngm.uicore.common;

/**
 * A point or a size in two dimensions.
 */
public interface IPoint2D {

    float x();

    float y();
}
