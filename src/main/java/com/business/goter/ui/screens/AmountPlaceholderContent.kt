/*
 * Draws a large grey "0" placeholder behind a field whenever the shared amount state is empty.
 */
package com.business.goter.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class AmountPlaceholderContent(
    private val amount: MutableState<String>,
) {
    /**
     * Reading amount.value subscribes this call to the state, so the placeholder toggles as typing
     * changes it.
     */
    @Composable
    operator fun invoke(innerContent: @Composable () -> Unit) {
        // Shows a "0" placeholder while the amount field is empty
        if (amount.value.isEmpty()) {
            Text("0", color = Color(0xFFC0C8D4), fontSize = 32.sp, fontWeight = FontWeight.Bold)
        }
        // Always called, so the editable field renders with or without the placeholder.
        innerContent()
    }
}
