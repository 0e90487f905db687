package com.business.goter.ui.screens

/**
 * Ignores its argument and always yields null, for any item.
 */
public object AdminNotificationsDefaultKey : Function1<Any?, Any?> {
    public override operator fun invoke(item: Any?): Any? = null
}
