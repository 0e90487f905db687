/*
 * Content-type function that gives every item the same type, null.
 */
package com.business.goter.ui.screens

object NotificationsDefaultContentType : (Any?) -> Any? {
    /**
     * Ignores its argument and always yields null, for any item.
     */
    override operator fun invoke(item: Any?): Any? = null
}
