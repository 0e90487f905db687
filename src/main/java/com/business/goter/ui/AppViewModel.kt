/*
 * Holds the sign-in flow, the session token and some shared UI state as Compose state, so screens
 * recompose when a call finishes. Every server call goes through load, which runs in
 * viewModelScope and turns any exception into null. request adds the loading flag and an
 * UNREACHABLE answer for plain calls. call does the same for sign-in and then branches to an OTP
 * step or starts a session. verifyLoginOtp needs pendingLoginOtp from an earlier login, and the
 * token and mobile are stored only when rememberMe is true.
 */
package com.business.goter.ui

import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.business.goter.R
import com.business.goter.data.Api
import com.business.goter.data.ApiClient
import com.business.goter.data.ApiResponse
import com.business.goter.data.AppNotification
import com.business.goter.data.Branding
import com.business.goter.data.LoginResponse
import kotlinx.coroutines.launch

/**
 * Shown as the message whenever load gives null, that is, whenever the call threw.
 */
const val UNREACHABLE = "Could not reach the server"

/** An OTP the server asked for at sign-in; [token] is what the code is verified against. */
data class LoginOtp(val token: String, val message: String?, val masked: String?, val testMode: Boolean)

/**
 * Sign-in state and the session. A remembered session (token and mobile) is kept in
 * SharedPreferences for the biometric unlock on the next start.
 */
class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Holds "token" and "mobile" between app starts.
     */
    private val prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Used when branding is missing or has no app_name.
     */
    val appName: String = app.getString(R.string.app_name)
    var branding by mutableStateOf<Branding?>(null)
    /**
     * Prefilled from the last remembered sign-in, or empty if there is none.
     */
    var savedMobile by mutableStateOf(prefs.getString("mobile", "") ?: "")
    var loading by mutableStateOf(false)
    var loginError by mutableStateOf<String?>(null)
    /**
     * Non-null while the OTP step waits for a code. A token answer or cancelLoginOtp clears it.
     */
    var pendingLoginOtp by mutableStateOf<LoginOtp?>(null)
    var otpError by mutableStateOf<String?>(null)
    /** Whether a successful sign-in is remembered; the login form sets it before submitting. */
    var rememberMe = true
    /**
     * True while a remembered token is stored. A failed unlock removes it.
     */
    val hasSavedSession get() = prefs.getString("token", null) != null
    /** Biometric unlock is on for every remembered session; the app has no switch for it. */
    val biometricEnabled = true
    var notices by mutableStateOf(emptyList<AppNotification>())
    /**
     * Set to notices.size by markNoticesSeen.
     */
    var noticesSeen by mutableStateOf(0)
    var notifSeen by mutableStateOf(0)

    init {
        // branding stays null when the server can't be reached, and the app name then falls back
        // to appName.
        load({ branding() }) { branding = it }
    }

    fun clearLoginError() { loginError = null }

    /**
     * The JVM name keeps this from clashing with the generated setter of the loginError property,
     * which has the same signature.
     */
    @JvmName("showLoginError")
    fun setLoginError(msg: String) { loginError = msg }

    fun login(mobile: String, password: String, cb: (Boolean) -> Unit) =
        call(cb, { loginError = it }) { login(mobile, password) }

    fun loginPin(mobile: String, pin: String, cb: (Boolean) -> Unit) =
        call(cb, { loginError = it }) { loginPin(mobile, pin) }

    fun verifyLoginOtp(code: String, cb: (Boolean) -> Unit) {
        // Without a pending OTP there is no token to verify against, so nothing runs and cb is
        // never called.
        val otp = pendingLoginOtp ?: return
        otpError = null
        // Errors go to otpError, apart from the login form's loginError.
        call(cb, { otpError = it }) { verifyLoginOtp(otp.token, code) }
    }

    fun cancelLoginOtp() {
        pendingLoginOtp = null
        otpError = null
    }

    /** Takes up the remembered session after the biometric prompt, if the server still knows it. */
    fun unlockWithBiometric(onDone: () -> Unit) {
        // Set before the call so the interceptor sends the remembered token with session().
        ApiClient.token = prefs.getString("token", null)
        request({ r ->
            if (r.success) onDone() else {
                // A rejected token is forgotten, so hasSavedSession turns false. An unreachable
                // server also lands here, because request turns that case into an unsuccessful
                // answer.
                prefs.edit().remove("token").apply()
                loginError = r.message
            }
        }) { session() }
    }

    fun sendResetOtp(mobile: String, cb: (ApiResponse) -> Unit) = request(cb) { sendResetOtp(mobile) }

    fun resetPassword(mobile: String, otp: String, password: String, cb: (ApiResponse) -> Unit) =
        request(cb) { resetPassword(mobile, otp, password) }

    fun register(name: String, mobile: String, password: String, cb: (ApiResponse) -> Unit) =
        request(cb) { register(name, mobile, password) }

    /** Runs a server call from viewModelScope and hands its answer, or null when the server can't be reached, to [cb]. */
    fun <T> load(call: suspend Api.() -> T, cb: (T?) -> Unit) {
        // viewModelScope runs on the main dispatcher, so cb may write Compose state directly.
        viewModelScope.launch { cb(try { ApiClient.service.call() } catch (e: Exception) { null }) }
    }

    @JvmName("keepNotices")
    fun setNotices(list: List<AppNotification>) { notices = list }

    fun markNoticesSeen() { noticesSeen = notices.size }

    fun markNotifSeen(count: Int) { notifSeen = count }

    // A call that shows loading while it runs.
    private fun request(cb: (ApiResponse) -> Unit, call: suspend Api.() -> ApiResponse) {
        loading = true
        // loading is cleared before cb runs, so a cb that starts another request sets it again.
        load(call) { loading = false; cb(it ?: ApiResponse(message = UNREACHABLE)) }
    }

    // Runs a sign-in call: an OTP request opens pendingLoginOtp, a token starts the session.
    private fun call(cb: (Boolean) -> Unit, fail: (String) -> Unit, request: suspend Api.() -> LoginResponse) {
        loading = true
        load(request) { answer ->
            val r = answer ?: LoginResponse(message = UNREACHABLE)
            loading = false
            when {
                // Checked first, so an answer that asks for an OTP opens the OTP step even if it
                // also carries a token.
                r.success && r.otp_required && r.otp_token != null ->
                    pendingLoginOtp = LoginOtp(r.otp_token, r.message, r.masked, r.test_mode)
                r.success && r.token != null -> {
                    pendingLoginOtp = null
                    ApiClient.token = r.token
                    // Keeps the previous mobile when the answer omits it.
                    savedMobile = r.mobile ?: savedMobile
                    // Without rememberMe only the token is removed. The stored mobile stays and
                    // still prefills savedMobile on the next start.
                    if (rememberMe) prefs.edit().putString("token", r.token).putString("mobile", savedMobile).apply()
                    else prefs.edit().remove("token").apply()
                }
                else -> fail(r.message ?: "Sign-in failed")
            }
            // True only when a session token came back. For example, {success: true, otp_required:
            // true, otp_token: "t"} with no token opens the OTP step and reports false.
            cb(r.success && r.token != null)
        }
    }
}
