/*
 * Draws a bill-payment form whose every value lives in MutableState holders passed in by the
 * caller, so this composable, its caller and fetchBill all read and write the same state. The form
 * opens up step by step: a loading or empty message, then the biller selector, then the customer
 * number, then either the HP gas State, District and Dealer pickers or one extra text field, then
 * an optional Fetch bill button and finally the amount section. Editing the number or extra field
 * calls the local invalidate, which clears any fetched bill so it must be fetched again.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.BbpsBillersResponse
import com.business.goter.data.BbpsCategory
import com.business.goter.data.Biller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds no remembered state of its own. The flags isHpGas, hasExtra, useFetch, inputsReady and
 * showAmount only choose which sections appear and whether the fetch button is enabled.
 */
@Composable
internal fun BbpsScreenContent(
    numLabel: String,
    primary: Color,
    isHpGas: Boolean,
    hasExtra: Boolean,
    extraLabel: String,
    useFetch: Boolean,
    inputsReady: Boolean,
    scope: CoroutineScope,
    showAmount: Boolean,
    catState: MutableState<BbpsCategory?>,
    dataState: MutableState<BbpsBillersResponse?>,
    billerQueryState: MutableState<String>,
    billerOpenState: MutableState<Boolean>,
    ink: Color,
    muted: Color,
    billerState: MutableState<Biller?>,
    numberState: MutableState<String>,
    fetchedState: MutableState<Boolean>,
    amountState: MutableState<String>,
    billRowsState: MutableState<List<List<String>>>,
    fetchErrState: MutableState<String?>,
    lpgStateState: MutableState<String>,
    lpgPickState: MutableState<String>,
    lpgDistrictState: MutableState<String>,
    extraState: MutableState<String>,
    lpgDealerNameState: MutableState<String>,
    fetchingState: MutableState<Boolean>,
    amountLockedState: MutableState<Boolean>,
    fetchPopupState: MutableState<String?>,
) {
    // Reading through these delegates during composition makes the form recompose when a holder
    // changes. Names bound with var are written here, and names bound with val are only read.
    val cat by catState
    val data by dataState
    var billerQuery by billerQueryState
    var billerOpen by billerOpenState
    val biller by billerState
    var number by numberState
    var fetched by fetchedState
    var amount by amountState
    var billRows by billRowsState
    var fetchErr by fetchErrState
    val lpgState by lpgStateState
    var lpgPick by lpgPickState
    val lpgDistrict by lpgDistrictState
    var extra by extraState
    val lpgDealerName by lpgDealerNameState
    val fetching by fetchingState
    val amountLocked by amountLockedState

    // Any change to the inputs drops the previously fetched bill.
    fun invalidate() {
        fetched = false
        amount = ""
        billRows = emptyList()
        fetchErr = null
    }

    Column(Modifier.padding(18.dp)) {
        // A null category counts as having no billers. With data still null this shows the
        // spinner. With data loaded but an empty list it shows the "No billers" message instead.
        val billers = cat?.billers ?: emptyList()
        if (billers.isEmpty()) {
            if (data == null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(10.dp))
                    Text("Loading billers…", color = Color(0xFF8A94A6), fontSize = 13.sp)
                }
            } else Text("No billers available for this category.", color = Color(0xFF8A94A6), fontSize = 13.sp)
        } else {
            Label("Biller")
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFFF7F9FC))
                    .border(1.dp, Color(0xFFE9EDF3), RoundedCornerShape(12.dp))
                    .clickable { billerQuery = ""; billerOpen = true }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(biller?.name ?: "Select biller", Modifier.weight(1f),
                    color = if (biller != null) ink else Color(0xFF94A3B8), fontSize = 15.sp, maxLines = 1)
                Icon(Icons.Default.ArrowDropDown, null, tint = muted)
            }
            if (biller != null) {
                Spacer(Modifier.height(12.dp))
                Label(numLabel)
                // The filter depends on the biller's opt_input_type. For "number" it keeps only
                // digits, so "98-76 5" becomes "98765". For any other type it trims the ends, so "
                // AB12 " becomes "AB12". Each change that gets through stores the number and calls
                // invalidate.
                val (numberValue, onNumberChange) = rememberFilteredField(
                    number,
                    { t -> if (biller?.opt_input_type == "number") t.filter { it.isDigit() } else t.trim() }
                ) { number = it; invalidate() }
                OutlinedTextField(
                    numberValue,
                    onNumberChange,
                    Modifier.fillMaxWidth(),
                    placeholder = { Text(numLabel) },
                    leadingIcon = { Icon(Icons.Default.Person, null, tint = primary) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = if (biller?.opt_input_type == "number") KeyboardType.Number else KeyboardType.Text
                    ),
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp),
                    colors = bbpsFieldColors(primary)
                )

                // The HP gas pickers appear in a chain: District shows once a state is set, and
                // Dealer shows once a district is set. A tap only stores "state", "district" or
                // "dealer" in lpgPick.
                if (isHpGas) {
                    Spacer(Modifier.height(12.dp))
                    Label("State")
                    // Each field opens the matching LPG picker.
                    LpgPickField(if (lpgState.isBlank()) "Select state" else lpgState, lpgState.isNotBlank(), primary) {
                        lpgPick = "state"
                    }
                    if (lpgState.isNotBlank()) {
                        Spacer(Modifier.height(12.dp))
                        Label("District")
                        LpgPickField(
                            if (lpgDistrict.isBlank()) "Select district" else lpgDistrict,
                            lpgDistrict.isNotBlank(),
                            primary
                        ) {
                            lpgPick = "district"
                        }
                    }
                    // This test looks at the district alone. Once extra is non-blank, the row
                    // shows the dealer name, a dot separator and the code held in extra.
                    if (lpgDistrict.isNotBlank()) {
                        Spacer(Modifier.height(12.dp))
                        Label("Gas Agency Code (Dealer)")
                        LpgPickField(
                            if (extra.isNotBlank()) "${lpgDealerName}  ·  $extra" else "Select dealer",
                            extra.isNotBlank(),
                            primary
                        ) {
                            lpgPick = "dealer"
                        }
                    }
                } else if (hasExtra) {
                    Spacer(Modifier.height(12.dp))
                    Label(extraLabel)
                    val (extraValue, onExtraChange) = rememberFilteredField(
                        extra,
                        { t -> if (biller?.opt_input2_type == "number") t.filter { it.isDigit() } else t.trim() }
                    ) { extra = it; invalidate() }
                    OutlinedTextField(
                        extraValue,
                        onExtraChange,
                        Modifier.fillMaxWidth(),
                        placeholder = { Text(extraLabel) },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = if (biller?.opt_input2_type == "number") KeyboardType.Number else KeyboardType.Text
                        ),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = bbpsFieldColors(primary)
                    )
                }
                // Once fetched is true, the button and its error text are hidden. Any number or
                // extra edit sets fetched back to false through invalidate, so they return.
                if (useFetch && !fetched) {
                    Spacer(Modifier.height(16.dp))
                    Button(
                        onClick = {
                            scope.launch {
                                fetchBill(
                                    fetchingState, fetchErrState, billerState, numberState, extraState,
                                    billRowsState, amountLockedState, fetchedState, amountState, fetchPopupState
                                )
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(50.dp),
                        enabled = !fetching && inputsReady,
                        shape = RoundedCornerShape(13.dp)
                    ) {
                        if (fetching) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                        else Text("Fetch bill")
                    }
                    // Lives inside the fetch block, so the error disappears along with the button
                    // once a bill is marked fetched.
                    fetchErr?.let {
                        Spacer(Modifier.height(10.dp))
                        Text(it, color = Color(0xFFDC2626), fontSize = 12.sp)
                    }
                }
                if (showAmount) {
                    if (billRows.isNotEmpty()) {
                        Spacer(Modifier.height(14.dp))
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(12.dp))
                                .background(Color(0xFFF0FDF4))
                                .padding(12.dp)
                        ) {
                            // Each row uses index 0 as the green label and index 1 as the value. A
                            // missing entry shows as empty, so ["Due date"] gives a label with a
                            // blank value. Any entries after index 1 are ignored.
                            billRows.forEach {
                                Row(Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 3.dp)) {
                                    Text(it.getOrNull(0).orEmpty(), Modifier.weight(1f), color = Color(
                                        0xFF15803D
                                    ), fontSize = 12.sp)
                                    Text(it.getOrNull(1).orEmpty(), color = ink, fontSize = 12.sp,
                                        fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                    Spacer(Modifier.height(14.dp))
                    // When amountLocked is true, the label reads "fixed" and the field below
                    // becomes read-only, so the amount cannot be edited.
                    Label(if (amountLocked) "Bill amount (fixed)" else "Amount")
                    // Each edit goes through digitsOnly with 7 before it is stored. It does not
                    // call invalidate, so changing the amount keeps the fetched bill rows.
                    val (amountValue, onAmountChange) = rememberFilteredField(
                        amount,
                        { digitsOnly(it, 7) }
                    ) { amount = it }
                    OutlinedTextField(
                        amountValue,
                        onAmountChange,
                        Modifier.fillMaxWidth(),
                        readOnly = amountLocked,
                        placeholder = { Text("0") },
                        prefix = { Text("₹") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        colors = bbpsFieldColors(primary)
                    )
                }
            }
        }
    }
}
