package com.business.goter.ui.screens

public object NotificationsDefaultKey : Function1<Any?, Any?> {
    /**
     * Ignores its argument and always yields null, for any item.
     */
    public override operator fun invoke(item: Any?): Any? = null
}
