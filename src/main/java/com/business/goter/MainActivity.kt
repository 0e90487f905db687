/*
 * Runs the whole app in one activity that draws the Compose UI and moves between screens by a
 * string held in state. The activity owns the one AppViewModel, so sign-in state and the session
 * outlive screen changes, and every screen gets that same instance. Screens move the app by
 * calling back into App, which swaps the screen string. The recharge and bill screens hand a
 * CheckoutItem through checkout, which also records the screen to return to.
 */
package com.business.goter

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.fragment.app.FragmentActivity
import com.business.goter.ui.AppViewModel
import com.business.goter.ui.screens.AddMoneyScreen
import com.business.goter.ui.screens.BbpsScreen
import com.business.goter.ui.screens.CheckoutItem
import com.business.goter.ui.screens.CheckoutScreen
import com.business.goter.ui.screens.ForgotPasswordScreen
import com.business.goter.ui.screens.HomeScreen
import com.business.goter.ui.screens.LoginScreen
import com.business.goter.ui.screens.NotificationsScreen
import com.business.goter.ui.screens.RechargeScreen
import com.business.goter.ui.screens.RegisterScreen

/** A FragmentActivity, as the biometric prompt needs one. Opens on the login screen. */
class MainActivity : FragmentActivity() {
    /**
     * viewModels() scopes the model to this activity, so it survives recreation and is shared by
     * every screen below.
     */
    private val vm: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // The given colour becomes the primary colour of the light scheme, which screens read
            // through MaterialTheme.colorScheme.primary.
            MaterialTheme(colorScheme = lightColorScheme(primary = Color(0xFF1D4ED8))) { App(vm) }
        }
    }
}

/** The screens by name; checkout returns to the screen it was opened from. */
@Composable
private fun App(vm: AppViewModel) {
    // remember keeps this only for the current composition, so a recreated activity opens on
    // "login" again while the view model keeps its state.
    var screen by remember { mutableStateOf("login") }
    // Written only together with screen = "checkout", so the !! below holds while that screen
    // shows.
    var payment by remember { mutableStateOf<CheckoutItem?>(null) }
    var payFrom by remember { mutableStateOf("home") }
    val home = { screen = "home" }
    val toLogin = { screen = "login" }
    // Curried: checkout(screen) fixes the source screen and returns the handler for the item, so
    // an item chosen on "dth" comes back to "dth" from checkout's back action.
    val checkout = { from: String -> { item: CheckoutItem -> payment = item; payFrom = from; screen = "checkout" } }
    // Any other name, including "home", falls to HomeScreen, which sets screen to whatever name it
    // passes back.
    when (screen) {
        "login" -> LoginScreen(vm, home, { screen = "forgot" }, { screen = "register" })
        "forgot" -> ForgotPasswordScreen(vm, toLogin)
        "register" -> RegisterScreen(vm, toLogin)
        "notifications" -> NotificationsScreen(vm, home)
        "addmoney" -> AddMoneyScreen(vm, home)
        "mobile", "dth" -> RechargeScreen(vm, screen == "dth", home, checkout(screen))
        "bbps" -> BbpsScreen(vm, home, checkout(screen))
        "checkout" -> CheckoutScreen(vm, payment!!, { screen = payFrom }, home)
        else -> HomeScreen(vm.branding?.app_name ?: vm.appName) { screen = it }
    }
}
