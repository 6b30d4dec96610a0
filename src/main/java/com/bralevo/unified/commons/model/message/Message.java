package com.bralevo.unified.commons.model.message;

/**
 * A message waiting for the player on the server, shown one at a time after login or before
 * logout.
 */
public interface Message {
}
