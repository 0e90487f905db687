/*
 * Collects a top-up amount and UTR, sends them to addMoney through the view model, and shows the
 * server's answer with the request as recorded. The amount is kept twice. amount holds the
 * filtered digits that drive validation and the request. amountTfv holds the text field's own
 * value with its cursor, kept in step by the change handler and syncAmountTfv. While a send is in
 * flight the button stays disabled, until the answer or UNREACHABLE arrives.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.TopupResponse
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.UNREACHABLE

/** A manual top-up request: the amount paid to the business and its UTR, for the server to approve. */
@Composable
fun AddMoneyScreen(vm: AppViewModel, onBack: () -> Unit) {
    val amount = remember { mutableStateOf("") }
    // The value BasicTextField edits, including its cursor and selection.
    val amountTfv = remember { mutableStateOf(TextFieldValue("")) }
    var utr by remember { mutableStateOf("") }
    var sending by remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<TopupResponse?>(null) }
    // Created once for the screen and handed the same amount state object.
    val placeholder = remember { AmountPlaceholderContent(amount) }
    // Reruns whenever the digit string changes.
    LaunchedEffect(amount.value) { syncAmountTfv(amount, amountTfv) }
    // "" gives 0 and "250" gives 250. The filter allows at most six digits, so the value always
    // fits an Int.
    val amt = amount.value.toIntOrNull() ?: 0
    // An amount of 0 or a blank UTR keeps the button off.
    val manualValid = amt >= 1 && utr.isNotBlank()
    BrandScaffold("Add money", onBack) { pad ->
        Column(Modifier.padding(pad).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Label("Amount (₹)")
            // Edits that pass the digits filter keep their cursor; others reach the field through syncAmountTfv.
            BasicTextField(
                amountTfv.value,
                { next -> val digits = digitsOnly(next.text, 6); if (digits == next.text) amountTfv.value = next; amount.value = digits },
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = Color(0xFF0F172A), fontSize = 32.sp, fontWeight = FontWeight.Bold),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true,
                decorationBox = { placeholder(it) },
            )
            // Trimmed on every edit, so leading and trailing spaces never stay in the UTR.
            OutlinedTextField(utr, { utr = it.trim() }, Modifier.fillMaxWidth(), label = { Text("UTR / reference number") },
                singleLine = true, shape = InputShape, colors = fieldColors(MaterialTheme.colorScheme.primary))
            Button(
                onClick = {
                    sending = true
                    vm.load({ addMoney(amt, utr) }) { result = it ?: TopupResponse(message = UNREACHABLE); sending = false }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = manualValid && !sending,
                shape = InputShape,
            ) { AddMoneyButtonLabel(manualValid, amt)(this) }
            // The last answer stays on screen after later edits until the next answer replaces it.
            result?.let { r ->
                ResultText(r.success, r.message)
                // The amount is printed without decimals, so 250.0 shows as ₹250.
                r.data?.let { Text("Request #${it.id} · ₹${"%.0f".format(it.amount)} · UTR ${it.utr} · ${it.status}", fontSize = 13.sp) }
            }
        }
    }
}
