package com.business.goter.ui.screens

import com.business.goter.data.AppNotification

public class AdminNotificationsKeyLookup(
    private val key: Function1<AppNotification, Any>,
    private val items: List<AppNotification>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items, otherwise the list lookup throws.
     */
    public override operator fun invoke(index: Int): Any = key(items[index])
}
