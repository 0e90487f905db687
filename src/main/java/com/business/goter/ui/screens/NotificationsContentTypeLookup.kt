package com.business.goter.ui.screens

public class NotificationsContentTypeLookup(
    private val contentType: Function1<Notif, Any?>,
    private val items: List<Notif>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; the result may be null.
     */
    public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
