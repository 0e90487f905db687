/*
 * Landing screen after sign-in: a column of full-width buttons, each passing a fixed screen name
 * such as "mobile" or "addmoney" to open, which decides where it leads.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The screen after sign-in: a button for each of the app's screens, opened by its name. */
@Composable
fun HomeScreen(title: String, open: (String) -> Unit) {
    // A null onBack gives no back arrow and no back handler.
    BrandScaffold(title, null) { pad ->
        Column(Modifier.padding(pad).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The first of each pair is the name passed to open; the second is the button text.
            listOf(
                "mobile" to "Mobile recharge", "dth" to "DTH recharge", "bbps" to "Bill payment",
                "addmoney" to "Add money", "notifications" to "Notifications",
            ).forEach { (screen, label) ->
                Button({ open(screen) }, Modifier.fillMaxWidth().height(52.dp), shape = InputShape) { Text(label) }
            }
        }
    }
}
