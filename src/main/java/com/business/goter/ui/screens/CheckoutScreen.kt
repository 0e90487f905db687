/*
 * Pays one CheckoutItem from the wallet or through an outside UPI app, then shows the server's
 * answer. Both routes end in payBy: an empty reference asks the server to debit the wallet, and a
 * UPI transaction id records a payment already made. The result state drives the screen, with null
 * or failure showing the chips, pay button and any error, and success showing the transaction and
 * balance with a Done button.
 */
package com.business.goter.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.PayResponse
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.UNREACHABLE

/** What the checkout pays: service is "mobile", "dth" or "bill"; operator is the operator's or biller's code. */
data class CheckoutItem(
    val service: String,
    val operator: String,
    val operatorName: String,
    val number: String,
    val circle: String,
    val extra: String,
    val amount: Int,
)

/** Pays [item] from the wallet, or by UPI through a UPI app to the server's UPI address; shows the result. */
@Composable
fun CheckoutScreen(vm: AppViewModel, item: CheckoutItem, onBack: () -> Unit, onDone: () -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    /**
     * false means Wallet and true means UPI; it only chooses which route the pay button takes.
     */
    var isTez by remember { mutableStateOf(false) }
    val paying = remember { mutableStateOf(false) }
    var result by remember { mutableStateOf<PayResponse?>(null) }
    val context = LocalContext.current
    // upiRef empty: the server debits the wallet; else it records the payment the UPI app made.
    fun payBy(upiRef: String) {
        paying.value = true
        vm.load({ pay(item.service, item.operator, item.number, item.circle, item.extra, item.amount, upiRef) }) {
            // A null answer from load becomes a failure carrying UNREACHABLE, so paying ends with
            // a message to show.
            result = it ?: PayResponse(message = UNREACHABLE)
            paying.value = false
        }
    }
    // A UPI app answers with a "response" extra such as "txnId=..&responseCode=00&Status=SUCCESS&txnRef=..".
    val upi = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        val answer = r.data?.getStringExtra("response").orEmpty().split("&")
            .associate { it.substringBefore("=").lowercase() to it.substringAfter("=") }
        // Keys are lowercased so "txnId" and "Status" match, and the status check ignores case.
        // With RESULT_OK and e.g. "txnId=UPI77&Status=SUCCESS", payBy("UPI77") runs; with no txnId
        // the reference is "UPI", still non-empty so the server records rather than debits. Any
        // other answer, including a cancelled app, is shown as not paid.
        if (r.resultCode == Activity.RESULT_OK && answer["status"].equals("success", true)) payBy(answer["txnid"] ?: "UPI")
        else result = PayResponse(message = "Not paid: the UPI payment was not completed")
    }
    /**
     * Any service other than "mobile" or "dth" is labelled a bill payment; this label is also the
     * note sent in the UPI link.
     */
    val what = when (item.service) { "mobile" -> "Mobile recharge"; "dth" -> "DTH recharge"; else -> "Bill payment" }
    BrandScaffold("Checkout", onBack) { pad ->
        Column(Modifier.padding(pad).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(Modifier.fillMaxWidth().clip(InputShape).background(Color.White).padding(14.dp)) {
                listOf(what to item.operatorName, "Number" to item.number, "Amount" to "₹${item.amount}").forEach { (k, v) ->
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Text(k, Modifier.weight(1f), color = Color(0xFF64748B), fontSize = 13.sp)
                        Text(v, color = Color(0xFF141A2E), fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            val r = result
            if (r?.success == true) {
                Text(r.message.orEmpty(), color = Color(0xFF15803D), fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // The balance shows two decimals, e.g. 4700.0 as ₹4700.00.
                Text("Txn ${r.txn_id} · Wallet balance ₹${"%.2f".format(r.balance)}", fontSize = 13.sp)
                Button(onDone, Modifier.fillMaxWidth().height(52.dp), shape = InputShape) { Text("Done") }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    FilterChip(!isTez, { isTez = false }, { Text("Wallet") })
                    FilterChip(isTez, { isTez = true }, { Text("UPI") })
                }
                r?.message?.let { Text(it, color = Color(0xFFDC2626), fontSize = 13.sp) }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    PaymentCheckoutLockIcon(primary)
                    Text("Secure payment", color = Color(0xFF64748B), fontSize = 12.sp)
                }
                // The click first clears result, which hides the previous error while the new
                // attempt runs.
                Button(
                    onClick = {
                        result = null
                        if (!isTez) payBy("") else {
                            // The link pays the UPI address from the server's branding, empty when
                            // branding is not loaded, the whole-rupee amount in INR, with the
                            // encoded label as the note.
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay?pa=${vm.branding?.upi_id.orEmpty()}&am=${item.amount}&cu=INR&tn=${Uri.encode(what)}"))
                            // Launching an intent no app can handle would throw, so the screen
                            // reports not paid instead.
                            if (intent.resolveActivity(context.packageManager) == null) {
                                result = PayResponse(message = "Not paid: no UPI app on this device")
                            } else upi.launch(intent)
                        }
                    },
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    enabled = !paying.value,
                    shape = InputShape,
                ) { PaymentCheckoutPayButtonLabel(isTez, paying) }
            }
        }
    }
}
