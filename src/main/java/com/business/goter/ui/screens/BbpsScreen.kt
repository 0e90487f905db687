/*
 * Builds the bill-payment form from many small MutableState holders. BbpsScreen creates them and
 * passes them to BbpsScreenContent, so both read and write the same state. On start it loads the
 * biller catalogue and selects the first category. Picking a category, biller or LPG place resets
 * the later fields through pickBiller and invalidate. Billers that need a fetch show the amount
 * only after fetchBill succeeds, and Proceed turns the inputs into a CheckoutItem.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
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
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.business.goter.data.ApiClient
import com.business.goter.data.BbpsBillersResponse
import com.business.goter.data.BbpsCategory
import com.business.goter.data.Biller
import com.business.goter.data.LpgItem
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.UNREACHABLE

/** Bill payment: category, biller, inputs, fetched bill and amount (BbpsScreenContent), then checkout. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun BbpsScreen(vm: AppViewModel, onBack: () -> Unit, onProceed: (CheckoutItem) -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    // Compared by data-class equality, so a chip is selected when its content matches.
    val cat = remember { mutableStateOf<BbpsCategory?>(null) }
    // Null while loading. An unreachable server leaves an empty response, so no chips show.
    val data = remember { mutableStateOf<BbpsBillersResponse?>(null) }
    val billerQuery = remember { mutableStateOf("") }
    val billerOpen = remember { mutableStateOf(false) }
    val biller = remember { mutableStateOf<Biller?>(null) }
    val number = remember { mutableStateOf("") }
    // Set only by a successful fetchBill and cleared by invalidate.
    val fetched = remember { mutableStateOf(false) }
    val amount = remember { mutableStateOf("") }
    val billRows = remember { mutableStateOf(emptyList<List<String>>()) }
    val fetchErr = remember { mutableStateOf<String?>(null) }
    val lpgState = remember { mutableStateOf("") }
    // Names the open LPG picker: "state", "district", "dealer", or empty for none.
    val lpgPick = remember { mutableStateOf("") }
    val lpgDistrict = remember { mutableStateOf("") }
    // The second input. The dealer picker below fills it with the chosen dealer's code.
    val extra = remember { mutableStateOf("") }
    val lpgDealerName = remember { mutableStateOf("") }
    val fetching = remember { mutableStateOf(false) }
    // Mirrors the fetched bill's fixed flag.
    val amountLocked = remember { mutableStateOf(false) }
    val fetchPopup = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        // cat takes the first category, or null when the list is empty.
        vm.load({ billers() }) { data.value = it ?: BbpsBillersResponse(); cat.value = data.value?.data?.firstOrNull() }
    }
    // A new biller or dealer drops the fetched bill, as an edited number does.
    fun invalidate() {
        // After a fetch of 499, picking another dealer clears the amount and rows. For a fetch
        // biller the amount then hides again until the next fetch.
        fetched.value = false; amount.value = ""; amountLocked.value = false; billRows.value = emptyList(); fetchErr.value = null
    }
    fun pickBiller(next: Biller?) {
        // Clears every input of the previous biller, including the LPG state and district.
        biller.value = next; number.value = ""; extra.value = ""; lpgState.value = ""; lpgDistrict.value = ""
        billerOpen.value = false
        invalidate()
    }
    val b = biller.value
    val isHpGas = b?.id == "HPGAS"
    val hasExtra = b?.opt_input2_type != null
    val useFetch = b?.fetch_bill == true
    // A biller with an opt_input2_type needs both number and extra non-blank. One without it needs
    // only number.
    val inputsReady = number.value.isNotBlank() && (!hasExtra || extra.value.isNotBlank())
    // Billers without fetch_bill take a typed amount at once. The others wait for a fetched bill.
    val showAmount = !useFetch || fetched.value
    BrandScaffold("Bill payment", onBack) { pad ->
        Column(Modifier.padding(pad).verticalScroll(rememberScrollState())) {
            FlowRow(Modifier.padding(start = 18.dp, top = 12.dp, end = 18.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Choosing a chip also clears the biller and its inputs.
                data.value?.data?.forEach { c -> FilterChip(cat.value == c, { cat.value = c; pickBiller(null) }, { Text(c.name) }) }
            }
            // fetchBill runs in the view model's scope, as the app's other server calls do.
            BbpsScreenContent(
                b?.opt_input_label ?: "Consumer number", primary, isHpGas, hasExtra, b?.opt_input2_label.orEmpty(),
                useFetch, inputsReady, vm.viewModelScope, showAmount, cat, data, billerQuery, billerOpen, Color(0xFF141A2E),
                Color(0xFF8A94A6), biller, number, fetched, amount, billRows, fetchErr, lpgState, lpgPick, lpgDistrict,
                extra, lpgDealerName, fetching, amountLocked, fetchPopup,
            )
            if (b != null && showAmount) {
                // Empty or non-numeric text gives 0, which keeps Proceed off.
                val amt = amount.value.toIntOrNull() ?: 0
                // The item is built from "bill", the biller's id and name, the number, an empty
                // string, the extra input and the amount.
                Button(
                    { onProceed(CheckoutItem("bill", b.id, b.name, number.value, "", extra.value, amt)) },
                    Modifier.padding(horizontal = 18.dp).fillMaxWidth().height(52.dp),
                    enabled = amt >= 1 && inputsReady,
                    shape = InputShape,
                ) { ProceedButtonLabel(amt.toDouble()) }
            }
        }
    }
    // The search is trimmed and case-insensitive. An empty query lists every biller of the
    // category.
    if (billerOpen.value) {
        PickerDialog("Select biller", { billerOpen.value = false }) {
            OutlinedTextField(billerQuery.value, { billerQuery.value = it }, placeholder = { Text("Search biller") }, singleLine = true)
            cat.value?.billers.orEmpty().filter { it.name.contains(billerQuery.value.trim(), true) }.forEach {
                PickerRow(it.name) { pickBiller(it) }
            }
        }
    }
    val pick = lpgPick.value
    // A non-empty lpgPick opens that picker. Closing it or choosing an item sets it back to empty.
    if (pick.isNotEmpty()) {
        // Keyed on pick, so switching to another picker starts from null and shows the spinner.
        var items by remember(pick) { mutableStateOf<List<LpgItem>?>(null) }
        // States need nothing, districts the state, dealers the state and district.
        LaunchedEffect(pick) {
            // For "district", the chosen state goes with an empty district. For "dealer", both the
            // state and the district are sent.
            vm.load({ lpg(if (pick == "state") "" else lpgState.value, if (pick == "dealer") lpgDistrict.value else "") }) {
                // A failed load gives an empty list, so the spinner stops and no rows show.
                items = it?.data.orEmpty()
            }
        }
        PickerDialog("Select $pick", { lpgPick.value = "" }) {
            if (items == null) CircularProgressIndicator()
            items?.forEach { item ->
                PickerRow(item.name) {
                    // A new state clears the district and dealer, and a new district clears the
                    // dealer. This keeps extra from holding a dealer of another place.
                    when (pick) {
                        "state" -> { lpgState.value = item.name; lpgDistrict.value = ""; extra.value = "" }
                        "district" -> { lpgDistrict.value = item.name; extra.value = "" }
                        else -> { extra.value = item.code; lpgDealerName.value = item.name }
                    }
                    lpgPick.value = ""
                    // Any choice drops a fetched bill, since the dealer it was fetched for may
                    // have changed.
                    invalidate()
                }
            }
        }
    }
    // Shows the server's note from a successful fetch until it is dismissed.
    fetchPopup.value?.let {
        AlertDialog(
            onDismissRequest = { fetchPopup.value = null },
            confirmButton = { TextButton({ fetchPopup.value = null }) { Text("OK") } },
            text = { Text(it) },
        )
    }
}

/**
 * Both the Close button and a tap outside call onClose. The body scrolls when the list is long.
 */
@Composable
private fun PickerDialog(title: String, onClose: () -> Unit, content: @Composable () -> Unit) = AlertDialog(
    onDismissRequest = onClose,
    confirmButton = { TextButton(onClose) { Text("Close") } },
    title = { Text(title) },
    text = { Column(Modifier.verticalScroll(rememberScrollState())) { content() } },
)

@Composable
private fun PickerRow(text: String, onClick: () -> Unit) =
    Text(text, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 12.dp), fontSize = 15.sp)

/** A picker field of the HP Gas form; [selected] when it holds a choice. */
@Composable
internal fun LpgPickField(text: String, selected: Boolean, primary: Color, onClick: () -> Unit) {
    // Weighting the text keeps the arrow at the end. maxLines cuts a long name to one line.
    Row(
        Modifier.fillMaxWidth().clip(InputShape).background(Color(0xFFF7F9FC))
            .border(1.dp, if (selected) primary else Color(0xFFE9EDF3), InputShape)
            .clickable(onClick = onClick).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, Modifier.weight(1f), color = if (selected) Color(0xFF141A2E) else Color(0xFF94A3B8), fontSize = 15.sp, maxLines = 1)
        Icon(Icons.Default.ArrowDropDown, null, tint = primary)
    }
}

/**
 * A text field's value and change handler for [value]: each edit goes through [filter], and
 * [onChange] hears of it only when the filtered text differs from value. A value changed from
 * outside shows with the cursor at its end.
 */
@Composable
internal fun rememberFilteredField(
    value: String,
    filter: (String) -> String,
    onChange: (String) -> Unit,
): Pair<TextFieldValue, (TextFieldValue) -> Unit> {
    // Starts with the cursor at the end of the initial value.
    var tfv by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // When value was changed from outside, for example cleared by invalidate, the kept state no
    // longer matches. A fresh value with the cursor at the end is shown instead.
    val shown = if (tfv.text == value) tfv else TextFieldValue(value, TextRange(value.length))
    return shown to { next ->
        val filtered = filter(next.text)
        // With a digits filter, typing "12a" keeps "12" and moves the cursor to the end. An edit
        // the filter leaves alone keeps its own cursor and selection.
        tfv = if (filtered != next.text) TextFieldValue(filtered, TextRange(filtered.length)) else next
        // A result equal to value, such as a pure cursor move or a rejected character, does not
        // call onChange.
        if (filtered != value) onChange(filtered)
    }
}

@Composable
internal fun bbpsFieldColors(primary: Color): TextFieldColors = fieldColors(primary)

/** The digits of [text], at most [max] of them. */
internal fun digitsOnly(text: String, max: Int) = text.filter { it.isDigit() }.take(max)

/**
 * Asks the server for the bill of the chosen biller and number (and extra input). On success the
 * rows, amount and whether it is fixed are written and fetched is set; the server's note, if any,
 * goes to fetchPopup. A failure leaves its message in fetchErr.
 */
internal suspend fun fetchBill(
    fetching: MutableState<Boolean>,
    fetchErr: MutableState<String?>,
    biller: MutableState<Biller?>,
    number: MutableState<String>,
    extra: MutableState<String>,
    billRows: MutableState<List<List<String>>>,
    amountLocked: MutableState<Boolean>,
    fetched: MutableState<Boolean>,
    amount: MutableState<String>,
    fetchPopup: MutableState<String?>,
) {
    // Without a chosen biller nothing happens, and fetching is left as it was.
    val b = biller.value ?: return
    fetching.value = true
    fetchErr.value = null
    try {
        // The call goes straight to ApiClient rather than through AppViewModel.load, so its
        // exceptions are caught here.
        val r = ApiClient.service.fetchBill(b.id, number.value, extra.value)
        if (r.success) {
            billRows.value = r.rows
            // Rounded to whole rupees for the amount field, so 499.5 becomes "500".
            amount.value = "%.0f".format(r.amount)
            amountLocked.value = r.fixed
            fetched.value = true
            // A null message opens no popup.
            fetchPopup.value = r.message
        } else fetchErr.value = r.message ?: "Could not fetch the bill"
    } catch (e: Exception) {
        // Any exception, including a parse failure, is shown as UNREACHABLE.
        fetchErr.value = UNREACHABLE
    }
    // Reached after a success, a server failure or a caught exception, so the spinner stops in
    // each case.
    fetching.value = false
}
