package com.business.goter.ui.screens

import com.business.goter.data.AppNotification

public class AdminNotificationsContentTypeLookup(
    private val contentType: Function1<AppNotification, Any?>,
    private val items: List<AppNotification>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; the result may be null.
     */
    public override operator fun invoke(index: Int): Any? = contentType(items[index])
}
