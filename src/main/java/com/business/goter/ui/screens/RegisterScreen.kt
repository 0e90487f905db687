/*
 * Sign-up form of name, ten-digit mobile and password sent through vm.register. The answer shows
 * through ResultText; on success the mobile is stored as vm.savedMobile, which the password reset
 * screen also starts from, and onDone leaves, as the back arrow does.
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.business.goter.data.ApiResponse
import com.business.goter.ui.AppViewModel

/** Creates an account on the server, then goes back to sign-in with its mobile filled in. */
@Composable
fun RegisterScreen(vm: AppViewModel, onDone: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var mobile by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var result by remember { mutableStateOf<ApiResponse?>(null) }
    val primary = MaterialTheme.colorScheme.primary
    // Back through onDone returns without creating an account.
    BrandScaffold("Create account", onDone) { pad ->
        Column(Modifier.padding(pad).padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text("Full name") },
                singleLine = true, shape = InputShape, colors = fieldColors(primary))
            // Input goes through digitsOnly with a limit of 10, matching the ten digits the button
            // requires.
            OutlinedTextField(mobile, { mobile = digitsOnly(it, 10) }, Modifier.fillMaxWidth(), label = { Text("Mobile number") },
                singleLine = true, shape = InputShape, colors = fieldColors(primary),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
            // Always hidden as dots, with no visibility toggle unlike the reset screen.
            OutlinedTextField(password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") },
                singleLine = true, shape = InputShape, colors = fieldColors(primary),
                visualTransformation = PasswordVisualTransformation())
            // Shows nothing until the first answer arrives.
            ResultText(result?.success == true, result?.message)
            // The name is trimmed before sending. Enabled only when no call runs, the name and
            // password are not blank and the mobile has ten digits.
            Button(
                onClick = { vm.register(name.trim(), mobile, password) { result = it; if (it.success) { vm.savedMobile = mobile; onDone() } } },
                modifier = Modifier.fillMaxWidth().height(52.dp),
                enabled = !vm.loading && name.isNotBlank() && mobile.length == 10 && password.isNotBlank(),
                shape = InputShape,
            ) { Text("Create account") }
        }
    }
}
