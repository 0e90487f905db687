/*
 * Builds the notifications screen, which shows admin announcements above a merged feed of the
 * user's recharge results and wallet movements. One effect loads three server lists one after
 * another, maps the recharge and ledger records into Notif rows, and sorts them newest first. The
 * same effect also passes the notices and counts on to the view model. Until that effect ends, a
 * spinner is shown. After it, the screen shows either an empty state or a lazy list whose
 * announcement rows use AdminNotifRow and whose activity rows are Notif values. Timestamps on
 * activity rows are reformatted by fmtTime.
 */
package com.business.goter.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.business.goter.data.ApiClient
import com.business.goter.data.AppNotification
import com.business.goter.ui.AppViewModel
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter

// A single activity entry; amount is a signed string like "-₹250", or null when there is none.
data class Notif(
    val icon: ImageVector,
    val tint: Color,
    val title: String,
    val body: String,
    val date: String?,
    val amount: String? = null
)

/**
 * Screen entry point; it fetches its data itself rather than reading it from the view model, so
 * every new entry into composition reloads.
 */
@Composable
fun NotificationsScreen(vm: AppViewModel, onBack: () -> Unit) {
    /**
     * Merged and sorted recharge and wallet rows, filled once at the end of the effect.
     */
    var items by remember { mutableStateOf(emptyList<Notif>()) }
    /**
     * Announcements from the server, kept apart from items so they render in their own section.
     */
    var admin by remember { mutableStateOf(emptyList<AppNotification>()) }
    /**
     * Stays true until every fetch below has finished or failed, so the spinner covers the whole
     * sequential load.
     */
    var loading by remember { mutableStateOf(true) }
    /**
     * Keyed on Unit, so this runs once per time the screen enters composition. Each try block
     * fails on its own, so one failing call still leaves the other sections shown.
     */
    LaunchedEffect(Unit) {
        // Admin notices
        try {
            // If this call throws, admin stays empty and the two view-model calls below are
            // skipped.
            admin = ApiClient.service.notifications().data
            // The view model receives the list before being told it was seen.
            vm.setNotices(admin)
            vm.markNoticesSeen()
        } catch (_: Exception) { }

        // Shared buffer for both activity sources, sorted only after both have been added.
        val list = mutableListOf<Notif>()
        // Recharge statuses
        try {
            // If this throws, no recharge rows are added and markNotifSeen is not called.
            val hist = ApiClient.service.history().data
            // Mark the recharge records as seen.
            vm.markNotifSeen(hist.size)
            hist.forEach { t ->
                val amt = "₹" + String.format("%.0f", t.amount)
                // Null parts are dropped: operator "X" and number "123" give "X · 123". If both
                // are null, or the result is blank, the body falls back to "Recharge".
                val op = listOfNotNull(t.operator, t.number).joinToString(" · ").ifBlank { "Recharge" }
                // The status match ignores case. A null or unrecognised status lands in the
                // pending branch, which still shows a debit amount; failed rows carry no amount at
                // all.
                when (t.status?.uppercase()) {
                    "FAILED"   -> list += Notif(Icons.Filled.Cancel, Color(0xFFDC2626), "Recharge failed", op, t.date)
                    "REFUNDED" -> list += Notif(Icons.Filled.Undo, Color(0xFFEA580C), "Amount refunded", op, t.date, "+$amt")
                    "SUCCESS"  -> list += Notif(Icons.Filled.CheckCircle, Color(0xFF16A34A), "Recharge successful", op, t.date, "-$amt")
                    else       -> list += Notif(Icons.Filled.Schedule, Color(0xFFD97706), "Recharge pending", op, t.date, "-$amt")
                }
            }
        } catch (_: Exception) { }
        // Wallet debits/credits
        try {
            // Any ledger type other than "credit", in any case, is treated as a debit.
            ApiClient.service.ledger().data.forEach { l ->
                val credit = l.type.equals("credit", true)
                // The body falls back from description to reference to "Wallet". The amount is
                // signed, for example "+₹500" for a credit.
                list += Notif(
                    if (credit) Icons.Filled.AddCircle else Icons.Filled.RemoveCircle,
                    if (credit) Color(0xFF16A34A) else Color(0xFF64748B),
                    if (credit) "Wallet credited" else "Wallet debited",
                    l.description ?: l.reference ?: "Wallet",
                    l.date,
                    (if (credit) "+" else "-") + "₹" + String.format("%.0f", l.amount)
                )
            }
        } catch (_: Exception) { }
        // This compares the raw date strings, which orders correctly only while both sources use
        // the same string format. Rows with a null date compare as "" and so fall to the bottom.
        items = list.sortedByDescending { it.date ?: "" }
        loading = false
    }
    /**
     * The loading check comes first, so neither the empty state nor the list can flash before the
     * fetch ends.
     */
    BrandScaffold("Notifications", onBack) { pad ->
        Box(Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            when {
                loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                // The empty state appears only when both sources are empty. Announcements alone
                // still produce the list.
                items.isEmpty() && admin.isEmpty() -> EmptyState()
                else -> LazyColumn(Modifier.fillMaxSize()) {
                    // The announcements section and its header exist only when there are notices.
                    if (admin.isNotEmpty()) {
                        item { SectionTitle("Announcements") }
                        // The item count is admin.size. The lambda given to the key lookup reads
                        // each notice's id.
                        items(
                            admin.size,
                            AdminNotificationsKeyLookup({ it.id }, admin),
                            AdminNotificationsContentTypeLookup(AdminNotificationsDefaultContentType, admin),
                        ) { AdminNotificationsItem(admin, it) }
                        // The "Your activity" header is added only under announcements. Without
                        // them, activity rows start with no header.
                        if (items.isNotEmpty()) item { SectionTitle("Your activity") }
                    }
                    // No key is supplied here, so activity rows are tracked by position.
                    items(items.size, contentType = NotificationsContentTypeLookup(NotificationsDefaultContentType, items)) {
                        NotificationsItem(items, it)
                    }
                    // Trailing spacer that adds the navigation-bar inset, so the last row is not
                    // hidden behind the system bar.
                    item { Spacer(Modifier.navigationBarsPadding().height(16.dp)) }
                }
            }
        }
    }
}

/**
 * Header label, always shown in upper case.
 */
@Composable
private fun SectionTitle(text: String) = Text(
    text.uppercase(),
    Modifier.fillMaxWidth().padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 6.dp),
    color = Color(0xFF8A94A6),
    fontSize = 10.5.sp,
    fontWeight = FontWeight.Bold,
    letterSpacing = 0.7.sp
)

@Composable
internal fun AdminNotifRow(n: AppNotification) {
    // The type is matched in lower case. Unknown types take the theme's primary colour, in step
    // with the Campaign icon chosen below.
    val tint = when (n.type.lowercase()) {
        "success" -> Color(0xFF16A34A)
        "warning" -> Color(0xFFD97706)
        "danger"  -> Color(0xFFDC2626)
        else      -> MaterialTheme.colorScheme.primary
    }
    val icon = when (n.type.lowercase()) {
        "success" -> Icons.Filled.CheckCircle
        "warning" -> Icons.Filled.WarningAmber
        "danger"  -> Icons.Filled.ErrorOutline
        else      -> Icons.Filled.Campaign
    }
    // Top alignment keeps the icon level with the title when a long message wraps.
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp),
        verticalAlignment = Alignment.Top   // top-align when the message is taller than the icon
    ) {
        Box(
            Modifier.size(42.dp).clip(CircleShape).background(tint.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) { Icon(icon, null, Modifier.size(22.dp), tint) }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(n.title ?: "Notice", fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF141A2E))
            // Blank or null messages skip both the text and its spacer, so there is no stray gap.
            if (!n.message.isNullOrBlank()) {
                Spacer(Modifier.height(2.dp))
                Text(n.message, color = Color(0xFF64748B), fontSize = 12.sp, lineHeight = 17.sp)
            }
            // The date is shown exactly as received, unlike activity rows, which pass through
            // fmtTime.
            if (n.date != null) {
                Spacer(Modifier.height(3.dp))
                Text(n.date, color = Color(0xFF9AA4B2), fontSize = 10.5.sp)
            }
        }
    }
    HorizontalDivider(color = Color(0x11000000))
}

/**
 * Draws one activity row: tinted icon, title, a single-line body, an optional time and an optional
 * signed amount on the right.
 */
@Composable
internal fun NotifRow(n: Notif) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier.size(42.dp).clip(CircleShape).background(n.tint.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center
        ) { Icon(n.icon, null, Modifier.size(22.dp), n.tint) }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(n.title, fontSize = 13.5.sp, fontWeight = FontWeight.SemiBold, color = Color(0xFF141A2E))
            // Cut to one line so long operator or description text keeps every row the same
            // height.
            Text(n.body, color = Color(0xFF64748B), fontSize = 11.5.sp, maxLines = 1)
            if (n.date != null) Text(fmtTime(n.date), color = Color(0xFF9AA4B2), fontSize = 10.5.sp)
        }
        // Any amount starting with "+" (credits and refunds) is green; every other amount stays
        // dark.
        if (n.amount != null) {
            Text(
                n.amount,
                color = if (n.amount.startsWith("+")) Color(0xFF16A34A) else Color(0xFF141A2E),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
    HorizontalDivider(color = Color(0x11000000))
}

/**
 * Shown only when both the announcement list and the activity list are empty.
 */
@Composable
private fun EmptyState() {
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(72.dp).clip(CircleShape).background(Color(0xFFEEF0F4)), contentAlignment = Alignment.Center) {
            Icon(Icons.Filled.NotificationsNone, null, Modifier.size(38.dp), tint = Color(0xFF9AA4B2))
        }
        Spacer(Modifier.height(14.dp))
        Text("You're all caught up", color = Color(0xFF141A2E), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        Text("Your recharge and wallet updates will appear here", color = Color(0xFF8A94A6), fontSize = 12.sp)
    }
}

/**
 * Parses an ISO timestamp that includes an offset and formats it as day, short month and 12-hour
 * time. Any parse failure falls back to the first 16 characters with "T" replaced by a space,
 * which for an ISO string keeps the date plus hours and minutes.
 */
private fun fmtTime(iso: String): String = try {
    OffsetDateTime.parse(iso).format(DateTimeFormatter.ofPattern("dd MMM, hh:mm a"))
} catch (_: Throwable) { iso.take(16).replace("T", " ") }
