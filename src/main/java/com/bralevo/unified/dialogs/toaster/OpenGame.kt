package com.bralevo.unified.dialogs.toaster

/**
 * Toaster action for open new game
 * @param gameCode open game by game code
 */
class OpenGame(val gameCode: String) : ToasterAction()
