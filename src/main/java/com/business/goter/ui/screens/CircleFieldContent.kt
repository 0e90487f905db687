/*
 * Draws a read-only field showing the selected circle's name, or an empty value with a "Select
 * circle" placeholder when none is chosen, and attaches a dropdown menu of circles beneath it. The
 * field and the menu share circleExpanded: the trailing content receives it, and the menu both
 * reads it for visibility and clears it on dismissal. The selection, the circle list and the
 * expanded flag are all handed on to CircleMenuContent.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.business.goter.data.Circle

/** Read-only Circle [OutlinedTextField] with its dropdown menu of circles. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CircleFieldContent(
    primary: Color,
    circle: MutableState<Circle?>,
    circleExpanded: MutableState<Boolean>,
    circles: MutableState<List<Circle>>
) {
    // With an empty onValueChange and readOnly set, the text changes only through the circle
    // state. menuAnchor marks this field as the anchor that the enclosing dropdown box positions
    // its menu against.
    OutlinedTextField(
        value = circle.value?.name ?: "",
        onValueChange = {},
        readOnly = true,
        placeholder = { Text("Select circle") },
        leadingIcon = { Icon(Icons.Default.Place, contentDescription = null) },
        trailingIcon = { CircleFieldTrailingContent(circleExpanded) },
        modifier = Modifier.menuAnchor().fillMaxWidth(),
        shape = InputShape,
        colors = fieldColors(primary = primary)
    )
    // Tapping outside or pressing back sets circleExpanded to false, which closes the menu on the
    // next recomposition.
    ExposedDropdownMenu(
        expanded = circleExpanded.value,
        onDismissRequest = { circleExpanded.value = false },
        content = { CircleMenuContent(circles, circle, circleExpanded) }
    )
}
