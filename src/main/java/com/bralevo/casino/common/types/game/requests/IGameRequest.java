package com.bralevo.casino.common.types.game.requests;

/**
 * A request sent on behalf of a running game.
 */
public interface IGameRequest {
}
