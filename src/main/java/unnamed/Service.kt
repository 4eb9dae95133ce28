/*
 * Handles the service's work after a field's text changes. AccessibilityStep parses a trailing
 * /name, then runs an undo, applies a built-in transform through ActionController, or stores the
 * named command in pendingCommand and restarts the command job. CommandJobBlock takes that command
 * out and either launches its intent or hands it to reply. Busy is set before the service writes
 * and cleared through releaseBusy, even on cancellation, and rejectOnFailure turns any other
 * exception into REJECT feedback. SettingsStore and CommandStore read shared preferences, while
 * TextHelper, ToastManager and HapticFeedbackTask write text, show toasts and vibrate.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.util.Log
import android.view.HapticFeedbackConstants
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Toast
import com.calberia.rite.service.AssistantService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume

// The service's own logic: stores, toasts, field writes, feedback and command dispatch.

/** The service's command runner: writes a field's text with ACTION_SET_TEXT. */
class TextHelper {
    @JvmField var context: Context? = null
    @JvmField var scope: CoroutineScope? = null
    @JvmField var handler: Handler? = null

    /** Throws when the field refuses the text; a null node is left alone. */
    fun setNodeText(node: AccessibilityNodeInfo?, text: String) {
        val args = Bundle().apply { putCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE, text) }
        // A refused action throws IllegalStateException. With a null node the comparison is null
        // against false, which passes, so nothing happens.
        check(node?.performAction(AccessibilityNodeInfo.ACTION_SET_TEXT, args) != false) { "Could not set text" }
    }

    /**
     * Text is set on the main thread, whatever dispatcher the caller runs on.
     */
    suspend fun write(node: AccessibilityNodeInfo?, text: String) = withContext(Dispatchers.Main) { setNodeText(node, text) }
    fun process(node: AccessibilityNodeInfo, text: String, cont: ContinuationParam) = cont.start { write(node, text) }
}

/** Posts the service's toasts on the main handler; [cancel] cancels the one showing. */
class ToastManager(private val svc: AssistantService, private val handler: Handler) {
    private var toast: Toast? = null

    @JvmName("showSuspending")
    suspend fun show(msg: String): Any? = suspendCancellableCoroutine { k ->
        handler.post { cancel(); toast = Toast.makeText(svc, msg, Toast.LENGTH_SHORT).apply { show() }; k.resume(Unit) }
    }
    fun show(msg: String, cont: ContinuationParam) = cont.start { show(msg) }
    fun cancel() { toast?.cancel(); toast = null }
}

/** SharedPreferences "settings": api_key, model, temperature (float), screen_context, provider (gemini|custom), endpoint. */
class SettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    val apiKey: String get() = prefs.getString("api_key", null).orEmpty()
    /**
     * Any provider value other than custom, or no value at all, counts as the default provider.
     */
    val custom get() = prefs.getString("provider", "gemini") == "custom"
    val endpoint: String get() = prefs.getString("endpoint", null).orEmpty()
    /**
     * A blank stored model gives an empty name for the custom provider and a fixed default name
     * otherwise.
     */
    val model: String get() = prefs.getString("model", null).orEmpty().ifBlank { if (custom) "" else "gemini-2.5-flash" }
    /**
     * Stored as a float and widened to double for the request, with 0.7 when unset.
     */
    val temperature get() = prefs.getFloat("temperature", 0.7f).toDouble()
    val screenContext get() = prefs.getBoolean("screen_context", false)
    /** The custom endpoint; null gives GeminiReplyCoroutine its own URL. */
    val baseUrl get() = if (custom) endpoint.trimEnd('/') + "/" else null
}

/** SharedPreferences "commands": command name → value (an intent target or an AI prompt). */
class CommandStore(context: Context) {
    private val prefs = context.getSharedPreferences("commands", Context.MODE_PRIVATE)
    @Volatile var commands: Map<String, String> = read()
        private set
    /**
     * Every stored value is converted with toString, whatever its preference type, and the map is
     * sorted by command name.
     */
    private fun read() = prefs.all.entries.associate { it.key to it.value.toString() }.toSortedMap()
    fun reload() { commands = read() }
}

/** Makes the service's CommandStore re-read "commands" when it changes. */
class CommandPrefsListener(private val svc: AssistantService) : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The changed key is ignored and the whole store is reread; if the service has no store yet,
     * nothing happens.
     */
    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) { svc.commandStore?.reload() }
}

/** A stored command waiting for the command job: the field, its input and the command's value. */
class PendingCommand(@JvmField val node: AccessibilityNodeInfo, @JvmField val input: String, @JvmField val value: String)

/** AssistantService.pendingCommand: the command waiting for the command job. */
class PendingCommandHolder : AtomicReference<PendingCommand?>()

/** Vibrates on the main thread: a tick for CONFIRM, a double click for REJECT. */
class HapticFeedbackTask(private val type: Int, kind: Int, private val svc: AssistantService) : Runnable {
    override fun run() {
        // Without a Vibrator service nothing happens; any type other than REJECT gets the tick.
        svc.getSystemService(Vibrator::class.java)?.vibrate(if (type == HapticFeedbackConstants.REJECT) AndroidApi.createDoubleClickVibration() else AndroidApi.createTickVibration())
    }
}

/** The bound reference service::performHapticFeedback as (Int) -> Unit. */
class HapticFeedbackReference(arity: Int, private val receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, x: Int, kind: Int) : (Int) -> Unit {
    /**
     * Only the receiver is used; the call goes to the static performHapticFeedback with it.
     */
    override fun invoke(type: Int) = AssistantService.performHapticFeedback(receiver as AssistantService, type)
}

/** Clears busy on Main, whether or not the caller was cancelled. */
internal suspend fun AssistantService.releaseBusy() = withContext(NonCancellable + Dispatchers.Main) { busy.set(false) }

/** A command that fails (e.g. a field refusing its text) ends with REJECT feedback, not an uncaught exception. */
private suspend fun AssistantService.rejectOnFailure(command: suspend () -> Unit) = try {
    command()
} catch (e: CancellationException) {
    // Cancellation, such as a restarted command job or a reply timeout, is passed on rather than
    // reported as a failed command.
    throw e
} catch (e: Exception) {
    Log.e("Rite", "Command failed: ${e.message}")
    AssistantService.performHapticFeedback(this, HapticFeedbackConstants.REJECT)
}

/**
 * The text must end in a slash and a non-space name, preceded by whitespace or nothing. "hello
 * world /upper" gives input "hello world" and name "upper". "/upper" alone gives empty input, and
 * "a b/upper" does not match.
 */
private val COMMAND = Regex("(?s)(?:(.*)\\s)?/(\\S+)")

/** Kind 1: handles one text change of [target], the node, to [text]. Kind 2 (IntentLaunchBlock): [target] is the PendingCommand to launch. */
class AccessibilityStep(private val svc: AssistantService, private val target: Any?, private val text: Any?, c: ContinuationParam?, private val kind: Int) : Callable2 {
    // Kind 1 runs the text step guarded by rejectOnFailure; any other kind launches the pending
    // command's intent directly.
    override fun call(first: Any?, second: Any?) = (second as ContinuationParam).start { if (kind == 1) svc.rejectOnFailure { step(first) } else launch(target as PendingCommand) }

    private suspend fun step(scope: Any?) {
        // The wait is a suspension point, so cancelling this step during it stops the step before
        // any text is parsed.
        delay(500)
        val m = COMMAND.matchEntire(text as String) ?: return
        val (input, name) = m.destructured
        val node = target as AccessibilityNodeInfo
        when {
            // Busy is set before the undo coroutine, kind 2, runs with the caller's scope.
            name == "undo" -> { svc.busy.set(true); runBlock(AssistantCommandCoroutine(svc, node, input, null, 2), scope) }
            name in AssistantService.transformCommands -> {
                svc.lastEventText = input
                svc.busy.set(true)
                // Busy is released even when the transform throws; the exception then goes on to
                // rejectOnFailure.
                try { svc.actionController.perform(node, name, input) } finally { svc.releaseBusy() }
            }
            else -> {
                // An unknown name returns before anything is stored, so the field keeps its text
                // unchanged.
                svc.pendingCommand.set(PendingCommand(node, input, svc.commandStore.commands[name] ?: return))
                svc.restartCommandJob()
            }
        }
    }

    /** Gives the field its input back, then starts the command's intent; throws SecurityException without CALL_PHONE. */
    private fun launch(cmd: PendingCommand) {
        // The field gets its input back, without the /name, before the intent starts, so it is
        // restored even if the intent then fails.
        svc.commandRunner.setNodeText(cmd.node, cmd.input)
        val value = cmd.value
        val uri = Uri.parse(value)
        val intent = when {
            // For example, app:x asks the package manager for x's launch intent and throws when x
            // has none.
            value.startsWith("app:") -> svc.packageManager.getLaunchIntentForPackage(value.substring(4)) ?: error("No launch intent for ${value.substring(4)}")
            value.startsWith("tel:") -> {
                // ACTION_CALL dials directly, which Android allows only with the CALL_PHONE
                // permission granted.
                if (svc.checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) throw SecurityException("CALL_PHONE not granted")
                Intent(Intent.ACTION_CALL, uri)
            }
            value.startsWith("sms:") || value.startsWith("mailto:") -> Intent(Intent.ACTION_SENDTO, uri)
            else -> Intent(Intent.ACTION_VIEW, uri)
        }
        // A service has no activity task of its own, so Android requires NEW_TASK to start an
        // activity from it.
        svc.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
typealias IntentLaunchBlock = AccessibilityStep

/** Kind 2: the command job, runs the pending command. Kinds 0/1 (ServiceCleanupBlock): clears busy. */
class CommandJobBlock(private val svc: AssistantService, c: ContinuationParam?, private val kind: Int) : Callable2 {
    override fun call(first: Any?, second: Any?) = (second as ContinuationParam).start { if (kind == 2) svc.rejectOnFailure { runPending(first) } else svc.busy.set(false) }

    private suspend fun runPending(scope: Any?) {
        // getAndSet takes the command out atomically, so each stored command runs at most once and
        // an empty holder ends the job.
        val cmd = svc.pendingCommand.getAndSet(null) ?: return
        // A value starting with one of the intent prefixes goes to the command coroutine; any
        // other value is treated as a prompt for reply.
        if (AssistantService.intentPrefixes.any { cmd.value.startsWith(it as String) }) {
            svc.busy.set(true)
            runBlock(AssistantCommandCoroutine(svc, cmd, null, null, 3), scope)
        } else reply(svc, cmd)
    }
}
typealias ServiceCleanupBlock = CommandJobBlock

/**
 * Each character of the FROM string maps to the character at the same index in its TO string.
 */
private const val UPSIDE_FROM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,?!'\"()[]{}<>_&;"
private const val UPSIDE_TO = "ɐqɔpǝɟƃɥᴉɾʞlɯuodbɹsʇnʌʍxʎz∀ᗺƆᗡƎℲ⅁HIſꞰ˥WNOԀΌᴚS⊥∩ΛMX⅄Z0ƖᄅƐㄣϛ9ㄥ86˙'¿¡,„)(][}{><‾⅋؛"
private const val MIRROR_FROM = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ()[]{}<>/\\?"
private const val MIRROR_TO = "ɒdɔbɘʇϱʜiįʞlmᴎoqpɿꙅƚυvwxγzAᗺƆᗡƎꟻᎮHIႱꓘ⅃MИOꟼỌЯꙄTUVWXYƸ)(][}{><\\/⸮"

/** Applies a transform command (AssistantService.transformCommands) to a field's input. */
class ActionController(private val text: TextHelper, private val toasts: ToastManager, scope: CoroutineScope, private val haptic: HapticFeedbackReference) {
    suspend fun perform(node: AccessibilityNodeInfo, name: String, input: String) {
        // The transform runs on the main thread, where it uses the clipboard and the toasts; the
        // result is then written and confirmed with a CONFIRM vibration.
        text.write(node, withContext(Dispatchers.Main) { transform(name, input) })
        haptic(HapticFeedbackConstants.CONFIRM)
    }

    private suspend fun transform(name: String, input: String): String {
        // The clipboard is fetched before the command is checked, so every transform needs the
        // context and the clipboard service.
        val clip = text.context!!.getSystemService(ClipboardManager::class.java)!!
        val lines = input.lines()
        // Joins with one space only when both parts are non-empty. Input note with 12:30 gives
        // "note 12:30", and empty input gives "12:30".
        fun add(x: String) = if (input.isEmpty() || x.isEmpty()) input + x else "$input $x"
        fun now(pattern: String) = add(DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.now()))
        // Characters missing from the FROM table are kept as they are, and the whole mapped text
        // is then reversed.
        fun map(from: String, to: String) = input.map { c -> from.indexOf(c).let { if (it < 0) c else to[it] } }.joinToString("").reversed()
        // Mathematical bold/italic: capitals at upper, small letters 26 after; italic has no digits and its h is U+210E.
        fun math(upper: Int, digit: Int) = buildString {
            // With bold, B becomes 0x1D401, b becomes 0x1D400 + 1 + 26 = 0x1D41B and 3 becomes
            // 0x1D7D1. Italic marks itself with digit 0 and leaves digits as plain digits.
            for (c in input) when (c) {
                in 'A'..'Z', in 'a'..'z' -> appendCodePoint(if (c == 'h' && digit == 0) 0x210E else upper + if (c < 'a') c - 'A' else c - 'a' + 26)
                in '0'..'9' -> if (digit == 0) append(c) else appendCodePoint(digit + (c - '0'))
                else -> append(c)
            }
        }
        // cp copies and keeps the text and ct copies and empties the field. pt appends the first
        // clip item, count toasts the counts and keeps the text, and title upper-cases each
        // character that follows whitespace or the start, after lower-casing, so "hELLO wORLD"
        // becomes "Hello World". rot13 shifts only ASCII letters, so n becomes a and N becomes A.
        // md5 prints the 16 digest bytes of the UTF-8 text as 32 lowercase hex digits. Any other
        // name reverses the text, and StringBuilder keeps surrogate pairs together when it does.
        return when (name) {
            "cp", "ct" -> { clip.setPrimaryClip(ClipData.newPlainText("Rite", input)); if (name == "cp") input else "" }
            "pt" -> add(clip.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(text.context)?.toString().orEmpty())
            "del" -> ""
            "upper" -> input.uppercase()
            "lower" -> input.lowercase()
            "title" -> Regex("(?<!\\S)\\S").replace(input.lowercase()) { it.value.uppercase() }
            "date" -> now("yyyy-MM-dd")
            "time" -> now("HH:mm")
            "count" -> { toasts.show("${input.split(Regex("\\s+")).count { it.isNotEmpty() }} words, ${input.length} characters"); input }
            "trim" -> lines.joinToString("\n") { it.trim() }.trim()
            "join" -> lines.map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ")
            "split" -> input.split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString("\n")
            "sort" -> lines.sorted().joinToString("\n")
            "dedupe" -> lines.distinct().joinToString("\n")
            "upside" -> map(UPSIDE_FROM, UPSIDE_TO)
            "mirror" -> map(MIRROR_FROM, MIRROR_TO)
            "bold" -> math(0x1D400, 0x1D7CE)
            "italic" -> math(0x1D434, 0)
            "rot13" -> input.map { c -> if (c.isLetter() && c.code < 128) ((c.lowercaseChar() - 'a' + 13) % 26 + (if (c.isUpperCase()) 'A' else 'a').code).toChar() else c }.joinToString("")
            "md5" -> MessageDigest.getInstance("MD5").digest(input.toByteArray()).joinToString("") { "%02x".format(it) }
            else -> StringBuilder(input).reverse().toString()
        }
    }
}
