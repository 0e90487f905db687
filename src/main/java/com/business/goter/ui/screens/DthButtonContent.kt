/*
 * Fills the "Get DTH info" button's row with either a small progress spinner or a search icon
 * followed by its label, depending on dthLoading. The state is only read here, never written.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Content of the "Get DTH info" [OutlinedButton]: a spinner while loading, else a search icon and label. */
@Composable
internal fun RowScope.DthButtonContent(dthLoading: MutableState<Boolean>) {
    // Reading dthLoading.value during composition makes this content recompose whenever the flag
    // flips, so the spinner and the icon with its label swap places. The spinner uses the icon's
    // 16dp size.
    if (dthLoading.value) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            strokeWidth = 2.dp
        )
    } else {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        // This 6dp spacer puts a horizontal gap between the icon and the label within the row.
        Spacer(modifier = Modifier.width(6.dp))
        Text(text = "Get DTH info")
    }
}
