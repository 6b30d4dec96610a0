package com.bralevo.core.common.types.api;

import java.io.Serializable;

/**
 * A data object carried inside a message payload.
 */
public interface IData extends Serializable {
}
