package com.bralevo.middle.userservice

/**
 * What the broken-games check found after login.
 */
sealed class BrokenGamesInfo

/**
 * Games left unfinished on the server; isForce asks the player to restore them.
 */
data class BrokenGames(val games: List<String>, val isForce: Boolean) : BrokenGamesInfo()

object NoBrokenGames : BrokenGamesInfo()

/**
 * Nothing fetched yet.
 */
object NotInitialized : BrokenGamesInfo()
