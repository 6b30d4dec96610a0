package com.bralevo.unified.dialogs.toaster

/**
 * Toaster action that only closes the toaster
 */
class EmptyAction : ToasterAction()
