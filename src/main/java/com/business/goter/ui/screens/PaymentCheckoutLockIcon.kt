/*
 * Draws a lock icon tinted with the colour passed in. Its content description is null, which marks
 * it as decorative.
 */
package com.business.goter.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun PaymentCheckoutLockIcon(primary: Color) {
    Icon(Icons.Default.Lock, null, tint = primary)
}
