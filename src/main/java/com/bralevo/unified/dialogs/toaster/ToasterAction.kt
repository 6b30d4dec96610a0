package com.bralevo.unified.dialogs.toaster

/**
 * Action for toaster item
 */
sealed class ToasterAction
