/*
 * Wraps androidx.biometric. isAvailable checks whether the device can authenticate with weak-class
 * or stronger biometrics. authenticate shows the prompt and maps its callbacks onto the caller's
 * success and error lambdas.
 */
package com.business.goter.ui

import android.content.Context
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

/** The system biometric prompt (androidx.biometric), with weak biometrics allowed. */
object BiometricAuth {
    private const val AUTHENTICATORS = BiometricManager.Authenticators.BIOMETRIC_WEAK

    /**
     * Any result other than BIOMETRIC_SUCCESS, such as no hardware or nothing enrolled, counts as
     * unavailable.
     */
    fun isAvailable(context: Context): Boolean =
        BiometricManager.from(context).canAuthenticate(AUTHENTICATORS) == BiometricManager.BIOMETRIC_SUCCESS

    fun authenticate(activity: FragmentActivity, title: String, subtitle: String, onSuccess: () -> Unit, onError: (String) -> Unit) {
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
            // Also fires on cancel or a tap on the negative button; in that case errString is the
            // button's text. A rejected finger only lets the prompt retry, since
            // onAuthenticationFailed is not overridden.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = onError(errString.toString())
        }
        // Without device credentials among the authenticators, the builder requires negative
        // button text and throws if it is missing.
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title).setSubtitle(subtitle).setNegativeButtonText("Use password")
            .setAllowedAuthenticators(AUTHENTICATORS).build()
        // The main executor delivers the callbacks on the main thread, so onSuccess and onError
        // may touch UI state.
        BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), callback).authenticate(info)
    }
}
