package com.business.goter.ui.screens

public class NotificationsKeyLookup(
    private val key: Function1<Notif, Any>,
    private val items: List<Notif>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items, otherwise the list lookup throws.
     */
    public override operator fun invoke(index: Int): Any = key(items[index])
}
