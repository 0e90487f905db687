/*
 * Maps a list position to the key of the Notif item at that position.
 */
package com.business.goter.ui.screens

class NotificationsKeyLookup(
    private val key: (Notif) -> Any,
    private val items: List<Notif>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
