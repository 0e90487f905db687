/*
 * Shared look for the form screens: BrandScaffold frames each screen with a brand-coloured top bar
 * and an optional back arrow, while InputShape, fieldColors and StepHead give fields, buttons and
 * numbered step titles one shape and palette. Callers pass the theme's primary colour into
 * fieldColors and StepHead, so the accent follows the same theme the top bar reads.
 */
package com.business.goter.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shape of the form fields. */
internal val InputShape = RoundedCornerShape(12.dp)

/** Screen frame: a top bar in the brand colour with the title and, when [onBack] is set, a back arrow. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BrandScaffold(title: String, onBack: (() -> Unit)?, content: @Composable (PaddingValues) -> Unit) {
    // The system back gesture calls the same onBack as the arrow; with onBack null no handler is
    // registered here and no arrow is drawn.
    if (onBack != null) BackHandler(onBack = onBack)
    // The padding the Scaffold hands to content keeps it clear of the top bar, so callers apply it
    // before their own padding, as every screen here does.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    if (onBack != null) IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = Color.White,
                    navigationIconContentColor = Color.White,
                ),
            )
        },
        containerColor = Color(0xFFF4F6FB),
        content = content,
    )
}

/** Outlined field colours with the accent on focus. */
@Composable
internal fun fieldColors(primary: Color): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedBorderColor = primary,
    unfocusedBorderColor = Color(0xFFE2E8F0),
    cursorColor = primary,
    focusedContainerColor = Color.White,
    unfocusedContainerColor = Color.White,
)

/** Numbered step title of a form. */
@Composable
internal fun StepHead(step: Int, title: String, primary: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // A 22 dp circle in the accent colour with the step number centred in white, e.g. step 2
        // shows "2".
        Box(
            Modifier.size(22.dp).background(primary, CircleShape),
            contentAlignment = Alignment.Center,
        ) { Text("$step", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
        // The 8 dp gap separates the badge from the title, and the Row centres both vertically.
        Spacer(Modifier.width(8.dp))
        Text(title, color = Color(0xFF141A2E), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
