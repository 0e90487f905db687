/*
 * Maps a list position to the content type of the Notif item at that position.
 */
package com.business.goter.ui.screens

class NotificationsContentTypeLookup(
    private val contentType: (Notif) -> Any?,
    private val items: List<Notif>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
