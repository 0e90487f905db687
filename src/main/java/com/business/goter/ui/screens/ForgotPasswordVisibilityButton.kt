package com.business.goter.ui.screens

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ForgotPasswordVisibilityButton(showPass: MutableState<Boolean>) {
    // Built once; each click flips whatever showPass holds at that moment.
    val onClick = remember {
        { showPass.value = !showPass.value }
    }
    IconButton(onClick) { ForgotPasswordVisibilityIcon(showPass) }
}
