/*
 * Renders a sign-in form that takes a mobile number plus either a password or a 4-digit PIN, and
 * passes them to the view model's login calls. onLoggedIn runs only when the view model's callback
 * reports success. LoginScreen owns the form state as MutableState holders and hands those same
 * holders to LoginScreenContent, so edits made in the form are what submit reads back. A biometric
 * unlock can start once on first composition and is also offered as a button; both need a saved
 * session, the view model's biometric flag and device support. When the view model exposes a
 * pending login OTP, a dialog overlays the screen to collect and verify the code.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Pin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import coil.compose.AsyncImage
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.BiometricAuth

@Composable
fun LoginScreen(
    vm: AppViewModel,
    onLoggedIn: () -> Unit,
    onForgot: () -> Unit,
    onRegister: () -> Unit,
) {
    // The field starts from vm.savedMobile. Because of remember, later changes to that property do
    // not overwrite what the user has typed.
    val mobileState = remember { mutableStateOf(vm.savedMobile) }
    val passwordState = remember { mutableStateOf("") }
    val pinState = remember { mutableStateOf("") }
    val usePinState = remember { mutableStateOf(false) }
    val agreedState = remember { mutableStateOf(false) }
    // Remember-me starts checked, but its value is copied into vm.rememberMe only when go()
    // attempts a sign-in.
    val rememberMeState = remember { mutableStateOf(true) }
    val mobile by mobileState
    val password by passwordState
    val pin by pinState
    val usePin by usePinState

    val context = LocalContext.current
    // The safe cast yields null when the context is not a FragmentActivity, and runBiometric then
    // returns without prompting.
    val activity = context as? FragmentActivity
    // Device support is checked once and kept for as long as this composable stays in composition,
    // not on every recomposition.
    val bioAvailable = remember { BiometricAuth.isAvailable(context) }
    val accent = MaterialTheme.colorScheme.primary
    // The bottom colour is the primary colour moved 28% toward black. The same brush fills the
    // banner and the enabled Sign in button.
    val heroBrush = Brush.verticalGradient(listOf(accent, lerp(accent, Color.Black, 0.28f)))

    // The branding name wins whenever branding exists and its app_name is non-null; otherwise
    // vm.appName is used.
    val appName = vm.branding?.app_name ?: vm.appName
    val logoUrl = vm.branding?.logo

    // This is reached through go() in the content. It clears any earlier error first, then does
    // nothing when the inputs are incomplete, such as a 9-digit mobile or a 3-digit PIN. In that
    // case no new error is shown.
    fun submit() {
        vm.clearLoginError()
        if (usePin) {
            // PIN mode needs exactly 4 PIN characters and a mobile of at least 10 characters; any
            // other PIN length is silently ignored.
            if (mobile.length >= 10 && pin.length == 4) vm.loginPin(mobile, pin) { if (it) onLoggedIn() }
        } else {
            // Password mode rejects only blank passwords and leaves any further checking of the
            // password to vm.login.
            if (mobile.length >= 10 && password.isNotBlank()) vm.login(mobile, password) { if (it) onLoggedIn() }
        }
    }

    // On success, onLoggedIn is handed to vm.unlockWithBiometric. On failure, the message goes
    // into the view model's login error, so it shows under the form like any other sign-in error.
    fun runBiometric() {
        if (activity == null) return
        BiometricAuth.authenticate(activity, "Unlock $appName", "Confirm it's you to continue", { vm.unlockWithBiometric(onLoggedIn) }, { vm.setLoginError(it) })
    }

    // Keyed on Unit, so the automatic prompt runs once when the screen enters composition. The vm
    // flags are read at that moment; turning them on later does not start a prompt.
    LaunchedEffect(Unit) {
        if (vm.hasSavedSession && vm.biometricEnabled && bioAvailable) {
            runBiometric()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(Color(0xFFF4F6FB))
    ) {
        // Brand banner
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(heroBrush)
                .padding(start = 24.dp, top = 40.dp, end = 24.dp, bottom = 26.dp),
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = 0.18f)),
                    contentAlignment = Alignment.Center,
                ) {
                    // Without a logo URL, the tile shows the uppercased first character of the app
                    // name; an empty name leaves the tile blank.
                    if (!logoUrl.isNullOrBlank()) {
                        AsyncImage(model = logoUrl, contentDescription = appName, modifier = Modifier.size(34.dp))
                    } else {
                        Text(appName.take(1).uppercase(), color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.width(11.dp))
                Column {
                    Text(appName, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    // The tagline falls back to a fixed default when branding is missing or has no
                    // tagline.
                    Text(vm.branding?.tagline ?: "Recharge · Bills · Payout", color = Color.White.copy(0.8f), fontSize = 11.sp)
                }
            }
            Spacer(Modifier.height(22.dp))

            Text("Welcome back", color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold)
            Text("Sign in to your account", color = Color.White.copy(0.85f), fontSize = 13.sp)
        }

        // Form sheet
        Surface(
            modifier = Modifier.fillMaxWidth().offset(y = (-18).dp),
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            color = Color.White,
        ) {
            // The state holders themselves are passed, not their values, so reads and writes in
            // the content and in submit stay in step. submit and runBiometric go in as function
            // references.
            LoginScreenContent(
                vm, bioAvailable, accent, activity, appName,
                onLoggedIn, heroBrush, usePinState, mobileState, onForgot, agreedState,
                passwordState, pinState, rememberMeState, onRegister, ::submit, ::runBiometric,
            )
        }
    }

    // OTP verification
    vm.pendingLoginOtp?.let { otpCtx ->
        var code by remember(otpCtx.token) { mutableStateOf("") }
        // The dialog shows whenever vm.pendingLoginOtp is non-null. Both an outside dismiss and
        // Cancel call vm.cancelLoginOtp. Verify is enabled when not loading and at least 4 digits
        // have been entered. The code state is keyed on the OTP token, so a new token starts with
        // an empty entry.
        AlertDialog(
            onDismissRequest = { vm.cancelLoginOtp() },
            title = {
                Text("Verify your mobile", fontWeight = FontWeight.SemiBold, fontSize = 18.sp)
            },
            text = {
                Column {
                    // The server's message takes precedence. Without one, the text uses the masked
                    // number, or a generic phrase if that is also null.
                    Text(
                        otpCtx.message ?: ("OTP sent to " + (otpCtx.masked ?: "your number")),
                        color = Color(0xFF64748B),
                        fontSize = 13.sp,
                    )
                    // This hint appears only when the pending OTP is flagged as test mode.
                    if (otpCtx.testMode) {
                        Spacer(Modifier.height(4.dp))
                        Text("Test mode — use 123456", color = accent, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                    }
                    Spacer(Modifier.height(12.dp))
                    // This is keyed on the token as well, and the cursor starts at the end of
                    // whatever code is already held.
                    var codeField by remember(otpCtx.token) { mutableStateOf(TextFieldValue(code, TextRange(code.length))) }
                    // Only digits are kept, at most 6. Typing "12a3" leaves "123". When filtering
                    // changed the text, a fresh value with the cursor at the end replaces it;
                    // otherwise the user's own selection is kept.
                    OutlinedTextField(
                        value = codeField,
                        onValueChange = { new ->
                            val digits = new.text.filter { c -> c.isDigit() }.take(6)
                            codeField = if (digits != new.text) TextFieldValue(digits, TextRange(digits.length)) else new
                            code = digits
                        },
                        label = { Text("6-digit OTP") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        singleLine = true,
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // OTP errors are separate from loginError and appear only inside this dialog.
                    vm.otpError?.let {
                        Spacer(Modifier.height(8.dp))
                        Text(it, color = Color(0xFFDC2626), fontSize = 12.sp)
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = { vm.verifyLoginOtp(code) { ok -> if (ok) onLoggedIn() } },
                    enabled = !vm.loading && code.length >= 4,
                ) {
                    Text("Verify", color = Color.White, fontWeight = FontWeight.SemiBold)
                }
            },
            dismissButton = { TextButton(onClick = { vm.cancelLoginOtp() }) { Text("Cancel") } },
            shape = RoundedCornerShape(18.dp),
        )
    }
}

/**
 * Draws the form body inside the sheet. Every input writes into a holder owned by LoginScreen, and
 * sign-in goes through go() so that the agreement and loading guards apply to every trigger.
 */
@Composable
private fun LoginScreenContent(
    vm: AppViewModel,
    bioAvailable: Boolean,
    accent: Color,
    activity: FragmentActivity?,
    appName: String,
    onLoggedIn: () -> Unit,
    heroBrush: Brush,
    usePin: MutableState<Boolean>,
    mobile: MutableState<String>,
    onForgot: () -> Unit,
    agreed: MutableState<Boolean>,
    password: MutableState<String>,
    pin: MutableState<String>,
    rememberMe: MutableState<Boolean>,
    onRegister: () -> Unit,
    submit: () -> Unit,
    runBiometric: () -> Unit,
) {
    // Password visibility is local to the content, so it resets to hidden whenever the content
    // leaves composition.
    val showPass = remember { mutableStateOf(false) }
    // Sign-in needs the terms agreed; the remember-me choice goes to the view model first.
    fun go() { if (agreed.value && !vm.loading) { vm.rememberMe = rememberMe.value; submit() } }
    Column(Modifier.padding(start = 22.dp, top = 24.dp, end = 22.dp, bottom = 28.dp)) {
        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(11.dp)).background(Color(0xFFEEF1F6)).padding(3.dp)) {
            // Switching tabs clears the login error but keeps both the password and PIN text, so
            // switching back restores what was typed.
            SegTab("Password", !usePin.value, accent, Modifier.weight(1f)) { usePin.value = false; vm.clearLoginError() }
            SegTab("PIN", usePin.value, accent, Modifier.weight(1f)) { usePin.value = true; vm.clearLoginError() }
        }
        Spacer(Modifier.height(18.dp))
        Label("Mobile number")
        // "+91" is only a fixed label drawn beside the field; the stored mobile value does not
        // include it.
        Field(Icons.Filled.PhoneAndroid, accent, fixedLabel = "+91") {
            // The filter runs on every edit inside BasicField before mobile.value is updated, so
            // the state only ever holds filtered text.
            BasicField(mobile.value, { mobile.value = it }, "10-digit mobile", KeyboardType.Phone, filter = { digitsOnly(it, 10) })
        }
        Spacer(Modifier.height(14.dp))
        // Only one of PIN or password is rendered. submit reads the same usePin holder to decide
        // which login call to make.
        if (usePin.value) {
            Label("4-digit PIN")
            Field(Icons.Filled.Pin, accent) {
                // The keyboard's Done action calls go(), so it goes through the same agreement and
                // loading checks as the button.
                BasicField(pin.value, { pin.value = it }, "Enter PIN", KeyboardType.NumberPassword, PasswordVisualTransformation(),
                    imeAction = ImeAction.Done, filter = { digitsOnly(it, 4) }, onDone = ::go)
            }
        } else {
            Label("Password")
            // The trailing widget shares showPass with the transformation below, so toggling it
            // switches between plain and masked text.
            Field(Icons.Filled.Lock, accent, trailing = { ForgotPasswordVisibilityButton(showPass) }) {
                BasicField(password.value, { password.value = it }, "Your password", KeyboardType.Password,
                    if (showPass.value) VisualTransformation.None else PasswordVisualTransformation(),
                    imeAction = ImeAction.Done, onDone = ::go)
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight pushes the forgot-password button to the end of the row.
            CheckRow("Remember me", rememberMe, Modifier.weight(1f))
            TextButton(onForgot) { Text("Forgot password?", color = accent, fontSize = 13.sp) }
        }
        // Agreement is not kept from one use to the next. It starts unchecked whenever LoginScreen
        // enters composition, so Sign in stays disabled until the box is ticked.
        CheckRow("I agree to the Terms of Service and Privacy Policy", agreed)
        // This shows whatever error the view model holds, including biometric failures routed in
        // by runBiometric.
        vm.loginError?.let {
            Spacer(Modifier.height(6.dp))
            Text(it, color = Color(0xFFDC2626), fontSize = 12.sp)
        }
        Spacer(Modifier.height(14.dp))
        // This mirrors the guard inside go(). When it is false, the button turns grey and its
        // click handler is disabled.
        val enabled = agreed.value && !vm.loading
        Box(
            Modifier.fillMaxWidth().height(52.dp).clip(RoundedCornerShape(14.dp))
                .background(if (enabled) heroBrush else SolidColor(Color(0xFFCBD5E1)))
                .clickable(enabled) { go() },
            contentAlignment = Alignment.Center,
        ) {
            // While loading, a spinner replaces the label and the disabled click blocks repeat
            // submissions.
            if (vm.loading) CircularProgressIndicator(Modifier.size(22.dp), Color.White, strokeWidth = 2.dp)
            else Text("Sign in", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        }
        // The button uses the same three conditions as the automatic prompt, so the two always
        // appear together.
        if (bioAvailable && vm.hasSavedSession && vm.biometricEnabled) {
            Spacer(Modifier.height(10.dp))
            OutlinedButton(runBiometric, Modifier.fillMaxWidth()) {
                Icon(Icons.Filled.Fingerprint, null, tint = accent)
                Spacer(Modifier.width(8.dp))
                Text("Unlock with biometrics", color = accent)
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = 10.dp), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            Text("New here?", color = Color(0xFF64748B), fontSize = 13.sp)
            TextButton(onRegister) { Text("Create account", color = accent, fontWeight = FontWeight.SemiBold) }
        }
    }
}

/**
 * The whole row is toggleable. The Checkbox gets a null callback so a tap is handled once, by the
 * row.
 */
@Composable
private fun CheckRow(text: String, checked: MutableState<Boolean>, modifier: Modifier = Modifier) {
    Row(modifier.toggleable(checked.value) { checked.value = it }, verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked.value, null)
        Text(text, color = Color(0xFF475569), fontSize = 12.sp)
    }
}

/**
 * The selected tab gets a white pill. Clicking an already selected tab still calls onClick.
 */
@Composable
private fun SegTab(text: String, selected: Boolean, selectedColor: Color, modifier: Modifier, onClick: () -> Unit) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(9.dp))
            .background(if (selected) Color.White else Color.Transparent)
            .clickable { onClick() }
            .padding(vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text, color = if (selected) selectedColor else Color(0xFF94A3B8),
            fontSize = 13.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
        )
    }
}

/**
 * Draws a small grey caption with a 6dp gap below it, placed above each field.
 */
@Composable
internal fun Label(text: String) {
    Text(text, color = Color(0xFF64748B), fontSize = 11.sp, fontWeight = FontWeight.Medium, modifier = Modifier.padding(bottom = 6.dp))
}

/** Bordered input row with a leading icon, an optional fixed label and an optional trailing widget. */
@Composable
private fun Field(
    icon: ImageVector,
    iconTint: Color,
    error: Boolean = false,
    fixedLabel: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // An error state thickens the border to 1.5dp and turns both the border and the icon red. End
    // padding shrinks to 2dp when a trailing widget is present, so the widget sits near the edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(13.dp))
            .background(Color(0xFFF7F9FC))
            .border(BorderStroke(if (error) 1.5.dp else 1.dp, if (error) Color(0xFFDC2626) else Color(0xFFE7ECF3)), RoundedCornerShape(13.dp))
            .padding(start = 14.dp, end = if (trailing != null) 2.dp else 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, null, tint = if (error) Color(0xFFDC2626) else iconTint, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(10.dp))
        if (fixedLabel != null) {
            Text(fixedLabel, color = Color(0xFF475569), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(8.dp))
        }
        // Weight lets the input take all the width left between the optional fixed label and the
        // trailing widget.
        Box(Modifier.weight(1f).padding(vertical = 14.dp)) {
            content()
        }
        trailing?.invoke()
    }
}

/** Plain single-line text field without default chrome; shows [hint] while empty. */
@Composable
private fun BasicField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    keyboardType: KeyboardType,
    visual: VisualTransformation = VisualTransformation.None,
    enabled: Boolean = true,
    imeAction: ImeAction = ImeAction.Next,
    filter: (String) -> String = { it },
    onDone: () -> Unit = {},
) {
    // A TextFieldValue is kept so that cursor and selection survive recomposition, while the
    // caller's value string remains the source of truth.
    var tfv by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // When the caller's value changes from outside, such as being reset to "", this re-syncs the
    // field and moves the cursor to the end. It is skipped when the texts match, so the user's own
    // edits keep their selection.
    LaunchedEffect(value) {
        if (value != tfv.text) tfv = TextFieldValue(value, TextRange(value.length))
    }
    // If the filter alters the text, for example returning "1234" for "12345", the cursor moves to
    // index 4. The caller is notified only when the filtered text differs from value, so
    // cursor-only moves do not call onValueChange.
    BasicTextField(
        value = tfv,
        onValueChange = { newTfv ->
            val filtered = filter(newTfv.text)
            tfv = if (filtered != newTfv.text) TextFieldValue(filtered, TextRange(filtered.length)) else newTfv
            if (filtered != value) onValueChange(filtered)
        },
        enabled = enabled,
        textStyle = TextStyle(color = Color(0xFF0F172A), fontSize = 15.sp),
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone() }, onGo = { onDone() }),
        singleLine = true,
        visualTransformation = visual,
        decorationBox = { inner ->
            Box {
                // The hint depends on the caller's value rather than the local text, and is drawn
                // beneath the inner field.
                if (value.isEmpty()) Text(hint, color = Color(0xFFA0AAB8), fontSize = 15.sp)
                inner()
            }
        },
    )
}
