package com.bralevo.unified.dialogs.toaster

/**
 * Toaster action for open new url
 * @param url open new url
 */
class OpenUrl(val url: String) : ToasterAction()
