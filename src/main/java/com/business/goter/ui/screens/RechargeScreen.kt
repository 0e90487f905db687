/*
 * Collects a mobile or DTH recharge, chosen by dth, and hands a CheckoutItem to onProceed. On
 * first composition it loads the operators for the service and, for mobile only, the circles. DTH
 * adds a lookup that can fill the amount from the customer's plan. Proceed is enabled only with an
 * operator, an amount of at least 1 and a number, which for mobile must be ten digits with a
 * circle chosen.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.Circle
import com.business.goter.data.Operator
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.UNREACHABLE

/** Mobile or DTH recharge: number, operator, circle (mobile only), amount, then checkout. */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun RechargeScreen(vm: AppViewModel, dth: Boolean, onBack: () -> Unit, onProceed: (CheckoutItem) -> Unit) {
    val primary = MaterialTheme.colorScheme.primary
    var number by remember { mutableStateOf("") }
    var operators by remember { mutableStateOf(emptyList<Operator>()) }
    var operator by remember { mutableStateOf<Operator?>(null) }
    val circles = remember { mutableStateOf(emptyList<Circle>()) }
    val circle = remember { mutableStateOf<Circle?>(null) }
    val circleExpanded = remember { mutableStateOf(false) }
    val amount = remember { mutableStateOf("") }
    val dthLoading = remember { mutableStateOf(false) }
    var dthInfo by remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the loads run once per entry to the screen; a failed load leaves an empty
    // list.
    LaunchedEffect(Unit) {
        vm.load({ operators(if (dth) "dth" else "mobile") }) { operators = it?.data.orEmpty() }
        if (!dth) vm.load({ circles() }) { circles.value = it?.data.orEmpty() }
    }
    // Empty or non-numeric input counts as 0.0, which keeps proceed disabled.
    val amt = amount.value.toDoubleOrNull() ?: 0.0
    // What the operator's commission gives on this amount.
    val earning = remember(amt, operator) { mutableStateOf(amt * (operator?.commission ?: 0.0) / 100) }
    BrandScaffold(if (dth) "DTH recharge" else "Mobile recharge", onBack) { pad ->
        Column(Modifier.padding(pad).verticalScroll(rememberScrollState()).padding(18.dp)) {
            StepHead(1, if (dth) "Customer ID" else "Mobile number", primary)
            Spacer(Modifier.height(12.dp))
            // Input goes through digitsOnly with a limit of 12 for a DTH customer ID or 10 for a
            // mobile; editing clears any DTH lookup so it cannot describe another number.
            OutlinedTextField(
                number, { number = digitsOnly(it, if (dth) 12 else 10); dthInfo = null }, Modifier.fillMaxWidth(),
                placeholder = { Text(if (dth) "Customer ID" else "10-digit mobile") }, singleLine = true, shape = InputShape,
                colors = fieldColors(primary), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            )
            Spacer(Modifier.height(18.dp))
            StepHead(2, "Operator", primary)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Choosing an operator also clears the DTH lookup, which belonged to the previous
                // operator.
                operators.forEach { op -> FilterChip(operator == op, { operator = op; dthInfo = null }, { Text(op.name) }) }
            }
            if (!dth) {
                Spacer(Modifier.height(8.dp))
                // Opening and closing the circle menu go through circleExpanded, shared with
                // CircleFieldContent.
                ExposedDropdownMenuBox(circleExpanded.value, { circleExpanded.value = it }) {
                    CircleFieldContent(primary, circle, circleExpanded, circles)
                }
            } else {
                // The lookup is enabled only with an operator and a number, which is what the
                // operator!! inside relies on, and is disabled while running.
                OutlinedButton(
                    onClick = {
                        dthLoading.value = true
                        vm.load({ dthInfo(operator!!.code, number) }) { r ->
                            dthLoading.value = false
                            // A found plan overwrites the amount with its charge rounded to whole
                            // rupees, e.g. 350.0 becomes "350".
                            if (r?.success == true) amount.value = "%.0f".format(r.amount)
                            // Shows name and monthly charge on success, else the server's message,
                            // or UNREACHABLE when no answer came.
                            dthInfo = if (r?.success == true) "${r.name} · monthly ₹${"%.0f".format(r.amount)}" else r?.message ?: UNREACHABLE
                        }
                    },
                    enabled = operator != null && number.isNotEmpty() && !dthLoading.value,
                ) { DthButtonContent(dthLoading) }
                dthInfo?.let { Text(it, color = Color(0xFF475569), fontSize = 13.sp) }
            }
            Spacer(Modifier.height(18.dp))
            AmountStep(primary, amount, earning)
            Spacer(Modifier.height(18.dp))
            val op = operator
            // op is the operator read at composition, and the button is enabled only when it is
            // non-null. The amount is truncated to whole rupees, e.g. 300.75 becomes 300; DTH
            // sends an empty circle, and both services send an empty extra.
            Button(
                onClick = { onProceed(CheckoutItem(if (dth) "dth" else "mobile", op!!.code, op.name, number, circle.value?.code.orEmpty(), "", amt.toInt())) },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = op != null && amt >= 1 && (if (dth) number.isNotEmpty() else number.length == 10 && circle.value != null),
                shape = InputShape,
            ) { ProceedButtonLabel(amt) }
        }
    }
}

/**
 * Arrow icon of the circle dropdown, turned by the expanded state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun CircleFieldTrailingContent(expanded: MutableState<Boolean>) = ExposedDropdownMenuDefaults.TrailingIcon(expanded.value)

/** The circles of the dropdown; picking one sets it and closes the menu. */
@Composable
internal fun ColumnScope.CircleMenuContent(circles: MutableState<List<Circle>>, circle: MutableState<Circle?>, expanded: MutableState<Boolean>) {
    circles.value.forEach { c ->
        DropdownMenuItem(text = { Text(c.name) }, onClick = { circle.value = c; expanded.value = false })
    }
}
