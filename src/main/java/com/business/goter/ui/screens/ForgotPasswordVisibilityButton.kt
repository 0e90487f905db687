/*
 * Flips the shared show-password flag on each tap, and the icon reads that same state, so the two
 * stay in step.
 */
package com.business.goter.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ForgotPasswordVisibilityButton(showPass: MutableState<Boolean>) {
    IconButton({ showPass.value = !showPass.value }) { ForgotPasswordVisibilityIcon(showPass) }
}
