/*
 * Renders the bold button label, showing the formatted request amount only when manual entry is
 * valid and otherwise prompting for amount and UTR.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class AddMoneyButtonLabel(
    private val manualValid: Boolean,
    private val amt: Int,
) {
    @Composable
    operator fun invoke(buttonScope: RowScope) {
        // "%,d" groups digits using the default locale, so 150000 shows as ₹150,000 under comma
        // grouping.
        Text(
            if (manualValid) "Submit request ₹${"%,d".format(amt)}" else "Fill amount + UTR",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
