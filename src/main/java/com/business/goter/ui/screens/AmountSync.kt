package com.business.goter.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Keeps the amount field's [TextFieldValue] in step with the logical amount:
 * whenever the two texts differ, the field takes the amount's text with the
 * cursor placed at its end.
 */
internal suspend fun syncAmountTfv(
    amount: MutableState<String>,
    amountTfv: MutableState<TextFieldValue>
) {
    // Equal texts leave the field untouched, keeping the user's cursor and selection instead of
    // forcing them to the end.
    if (amount.value != amountTfv.value.text) {
        amountTfv.value = TextFieldValue(
            amount.value, TextRange(amount.value.length)
        )
    }
}
