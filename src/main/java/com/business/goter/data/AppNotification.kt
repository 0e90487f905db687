/*
 * Holds one notification, whose type defaults to "info" while the other text fields may be null.
 */
package com.business.goter.data

data class AppNotification(
    val id: Int = 0,
    val title: String? = null,
    val message: String? = null,
    val type: String = "info",
    val date: String? = null
)
