/*
 * Builds the proceed button label, showing the amount as whole rupees.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.ProceedButtonLabel(amt: Double) {
    // Amounts below 1.0, negatives included, show "0". Larger amounts are rounded by "%.0f", so
    // 249.6 shows "250".
    Text(
        "Proceed · ₹${if (amt >= 1.0) "%.0f".format(amt) else "0"}",
        fontSize = 15.5.sp,
        fontWeight = FontWeight.Bold
    )
}
