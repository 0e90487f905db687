/*
 * Turns a per-notification content-type function into a lookup by list position, which suits
 * index-based list APIs.
 */
package com.business.goter.ui.screens

import com.business.goter.data.AppNotification

class AdminNotificationsContentTypeLookup(
    private val contentType: (AppNotification) -> Any?,
    private val items: List<AppNotification>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
