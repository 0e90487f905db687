/*
 * Fills the checkout pay button. It shows a spinner while a payment is in progress, and otherwise
 * shows an icon and text that depend on whether the UPI path is chosen.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun RowScope.PaymentCheckoutPayButtonLabel(isTez: Boolean, paying: MutableState<Boolean>) {
    // While paying is true, only the spinner is drawn. The icon and text stay hidden until whoever
    // owns the state clears the flag.
    if (paying.value) {
        CircularProgressIndicator(Modifier.size(22.dp), MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    } else {
        // When isTez is true, the button gets the QR icon and "Pay via UPI"; when it is false, it
        // gets the verified-user icon and "Confirm & Pay".
        Icon(if (isTez) Icons.Default.QrCode2 else Icons.Default.VerifiedUser, null, Modifier.size(17.dp))
        // The spacer keeps the icon apart from the text within the row that RowScope lays out.
        Spacer(Modifier.width(7.dp))
        Text(if (isTez) "Pay via UPI" else "Confirm & Pay", fontSize = 14.5.sp, fontWeight = FontWeight.Bold)
    }
}
