/*
 * Draws the Notif at the given position as a lazy-list row through NotifRow.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.NotificationsItem(
    items: List<Notif>,
    index: Int,
) {
    NotifRow(items[index])
}
