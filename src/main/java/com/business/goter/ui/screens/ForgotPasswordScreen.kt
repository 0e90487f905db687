/*
 * Two-step password reset driven by step: step 1 asks the server to send an OTP to the mobile,
 * step 2 sends mobile, OTP and new password. Each answer goes into result and is shown by
 * ResultText. Only a successful step 1 moves to step 2, and only a successful reset saves the
 * mobile and leaves through onDone.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiResponse
import com.business.goter.ui.AppViewModel

/** Step 1 sends an OTP to the mobile; step 2 resets the password with it, then back to sign-in. */
@Composable
fun ForgotPasswordScreen(vm: AppViewModel, onDone: () -> Unit) {
    val step = remember { mutableStateOf(1) }
    val showPass = remember { mutableStateOf(false) }
    // Starts from the last saved mobile, and the field is locked after step 1 so the reset goes to
    // the number the OTP was sent to.
    var mobile by remember { mutableStateOf(vm.savedMobile) }
    var otp by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<ApiResponse?>(null) }
    val primary = MaterialTheme.colorScheme.primary
    // onDone doubles as back, returning without a reset.
    BrandScaffold("Forgot password", onDone) { pad ->
        Column(Modifier.padding(pad).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(
                mobile, { mobile = digitsOnly(it, 10) }, Modifier.fillMaxWidth(), enabled = step.value == 1,
                label = { Text("Mobile number") }, singleLine = true, shape = InputShape, colors = fieldColors(primary),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            )
            // The OTP and password fields appear only once the OTP has been sent.
            if (step.value == 2) {
                // Input goes through digitsOnly with a limit of 6, matching the six digits the
                // button requires.
                OutlinedTextField(
                    otp, { otp = digitsOnly(it, 6) }, Modifier.fillMaxWidth(), label = { Text("OTP") }, singleLine = true,
                    shape = InputShape, colors = fieldColors(primary), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                )
                OutlinedTextField(
                    password, { password = it }, Modifier.fillMaxWidth(), label = { Text("New password") }, singleLine = true,
                    visualTransformation = if (showPass.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = { ForgotPasswordVisibilityButton(showPass) }, shape = InputShape, colors = fieldColors(primary),
                )
            }
            ResultText(result?.success == true, result?.message)
            // Enabled only while no call runs and the mobile has ten digits, and in step 2 only
            // once the OTP has six digits and the password is not blank.
            Button(
                onClick = {
                    if (step.value == 1) vm.sendResetOtp(mobile) { result = it; if (it.success) step.value = 2 }
                    else vm.resetPassword(mobile, otp, password) { result = it; if (it.success) { vm.savedMobile = mobile; onDone() } }
                },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !vm.loading && mobile.length == 10 && (step.value == 1 || (otp.length == 6 && password.isNotBlank())),
                shape = InputShape,
            ) { ForgotPasswordButtonLabel(vm, step) }
        }
    }
}

/** The server's message: green when the call worked, red when not. */
@Composable
internal fun ResultText(success: Boolean, message: String?) {
    // Nothing shows when message is null, e.g. before any call; success only picks the colour.
    message?.let { Text(it, color = if (success) Color(0xFF15803D) else Color(0xFFDC2626), fontSize = 13.sp) }
}
