/*
 * Fills the forgot-password button. It shows a spinner while the view model reports loading, and
 * otherwise shows a text label chosen by the step counter.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.business.goter.ui.AppViewModel

@Composable
internal fun RowScope.ForgotPasswordButtonLabel(vm: AppViewModel, step: MutableState<Int>) {
    // The loading flag is checked before the step, so no label shows while a request is running.
    if (vm.loading) CircularProgressIndicator(Modifier.size(20.dp), MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
    else Text(if (step.value == 1) "Send OTP" else "Reset password", fontSize = 15.sp, fontWeight = FontWeight.Bold)
}
