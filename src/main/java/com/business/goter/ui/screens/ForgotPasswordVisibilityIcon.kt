/*
 * Picks the eye icon from the shared show-password flag that the visibility button toggles.
 */
package com.business.goter.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ForgotPasswordVisibilityIcon(showPass: MutableState<Boolean>) {
    // When the password is shown, the crossed-out eye appears, offering to hide it. The content
    // description is null.
    Icon(if (showPass.value) Icons.Default.VisibilityOff else Icons.Default.Visibility, null)
}
