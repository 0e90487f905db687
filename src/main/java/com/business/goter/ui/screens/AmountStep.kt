/*
 * Renders the amount step: a numeric field bound both ways to the shared amount string, and a
 * savings banner shown only while earning is positive. The field keeps its own TextFieldValue so
 * the cursor and selection survive edits. A LaunchedEffect copies outside changes to amount into
 * that value. Each edit is cut down to digits, at most six, before it is written back to amount.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Savings
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.AmountStep(primary: Color, amount: MutableState<String>, earning: MutableState<Double>) {
    StepHead(3, "Amount", primary)
    Spacer(Modifier.height(12.dp))
    // The field starts with the cursor at the end of the current amount, so "250" opens with the
    // cursor at position 3.
    var amountField by remember {
        mutableStateOf(TextFieldValue(amount.value, TextRange(amount.value.length)))
    }
    // Runs when amount changes. The text comparison skips values the field itself just wrote, so
    // typing never resets the user's cursor.
    LaunchedEffect(amount.value) {
        if (amount.value != amountField.text) {
            amountField = TextFieldValue(amount.value, TextRange(amount.value.length))
        }
    }
    OutlinedTextField(
        value = amountField,
        onValueChange = { next ->
            // Keep only digits, at most six of them
            val digits = next.text.filter { it.isDigit() }.take(6)
            amountField = if (digits != next.text) {
                // When filtering changed the text, the cursor moves to the end. Pasting
                // "12a3456789" gives digits "123456789", which is cut to "123456" with the cursor
                // at 6.
                TextFieldValue(digits, TextRange(digits.length))
            } else {
                // Input that was already clean keeps the user's own cursor and selection.
                next
            }
            if (digits != amount.value) {
                // Only a changed value is written, so the shared state is not reassigned on
                // cursor-only edits.
                amount.value = digits
            }
        },
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text("Amount (₹)") },
        singleLine = true,
        prefix = { Text("₹") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        shape = InputShape,
        colors = fieldColors(primary)
    )
    // A zero or negative earning hides the banner entirely.
    if (earning.value > 0.0) {
        Spacer(Modifier.height(12.dp))
        Row(
            Modifier
                .fillMaxWidth()
                .clip(InputShape)
                .background(Color(0xFFEAF7EF))
                .padding(11.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Filled.Savings,
                null,
                tint = Color(0xFF16A34A),
                modifier = Modifier.size(17.dp)
            )
            Spacer(Modifier.width(7.dp))
            // The earning is shown with two decimals, so 3.5 displays as "₹3.50".
            Text(
                "You earn ₹${"%.2f".format(earning.value)} on this recharge",
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                color = Color(0xFF15803D)
            )
        }
    }
}
