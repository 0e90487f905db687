/*
 * Pairs a success flag with a notification list; by default success is false and the list is
 * empty.
 */
package com.business.goter.data

data class NotificationsResponse(
    val success: Boolean = false,
    val data: List<AppNotification> = emptyList()
)
