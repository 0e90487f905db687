/*
 * Turns a per-notification key function into a lookup by list position, returning whatever key it
 * yields.
 */
package com.business.goter.ui.screens

import com.business.goter.data.AppNotification

class AdminNotificationsKeyLookup(
    private val key: (AppNotification) -> Any,
    private val items: List<AppNotification>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
