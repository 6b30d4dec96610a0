/*
 * An after-login action that opens the menu item with this id.
 */
package com.bralevo.unified.login

class MenuItemAction(val menuItemId: String) : AfterLoginAction()
