/*
 * Contract for turning a money amount into display text.
 */
package com.bralevo.middle

interface MoneyFormatter {
    fun formatMoney(cents: Double): String
}
