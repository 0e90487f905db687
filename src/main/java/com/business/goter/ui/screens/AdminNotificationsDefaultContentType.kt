/*
 * A function object that gives null as the content type for any item.
 */
package com.business.goter.ui.screens

/**
 * Ignores its argument and always yields null, for any item.
 */
object AdminNotificationsDefaultContentType : (Any?) -> Any? {
    override operator fun invoke(item: Any?): Any? = null
}
