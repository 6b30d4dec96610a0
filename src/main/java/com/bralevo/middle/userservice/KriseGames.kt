/*
 * Models a broken-games entry that carries one game string.
 */
package com.bralevo.middle.userservice

data class KriseGames(val game: String) : BrokenGamesInfo()
