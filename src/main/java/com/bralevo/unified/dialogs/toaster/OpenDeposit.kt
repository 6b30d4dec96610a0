package com.bralevo.unified.dialogs.toaster

/**
 * Toaster action for open the cashier
 */
class OpenDeposit : ToasterAction()
