/*
 * Draws the admin notification at the given list position as one lazy-list row through
 * AdminNotifRow.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.business.goter.data.AppNotification

@Composable
fun LazyItemScope.AdminNotificationsItem(
    items: List<AppNotification>,
    index: Int,
) {
    AdminNotifRow(items[index])
}
