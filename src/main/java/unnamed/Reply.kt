/*
 * Answers a stored prompt command by sending the current screen to the AI client and writing its
 * reply into the field. reply checks the settings in a fixed order. On the first one not met, it
 * marks the service busy and shows the ToastMessageCoroutine of that kind on the main thread. Only
 * when every check passes does it take a screenshot, JPEG-compress and base64-encode it, and ask
 * ResultProducer under replyTimeLimitMs. screenshot and ask turn callback-based and
 * continuation-passing APIs into suspend calls, and the finally block always releases busy.
 */
package unnamed

import android.accessibilityservice.AccessibilityService
import android.graphics.Bitmap
import android.os.Build
import android.view.HapticFeedbackConstants
import com.calberia.rite.service.AssistantService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// The AI reply: settings checks, the screenshot, the request through ResultProducer.

/** The time limit of one AI request; past it ToastMessageCoroutine's else kind shows. */
@JvmField var replyTimeLimitMs = 45_000L

/** Replies to a pending prompt command; failures clear the field via ToastMessageCoroutine. busy covers only the writes. */
internal suspend fun reply(svc: AssistantService, cmd: PendingCommand) {
    val settings = svc.settings
    // The input is recorded before any check runs, so a command that is turned down still leaves
    // it in lastEventText.
    svc.lastEventText = cmd.input
    // Busy is set before the message shows; the finally block below clears it again.
    suspend fun end(kind: Int) { svc.busy.set(true); withContext(Dispatchers.Main) { ToastMessageCoroutine(svc, cmd.node, kind)(this) } }
    try {
        when {
            // The first unmet check wins. With screen context off and a blank API key, only kind 0
            // shows.
            !settings.screenContext -> end(0)
            // AccessibilityService.takeScreenshot exists only from API 30.
            Build.VERSION.SDK_INT < 30 -> end(1)
            // Only the custom provider needs its own endpoint and model, because
            // SettingsStore.model supplies a default otherwise.
            settings.custom && settings.endpoint.isBlank() -> end(2)
            settings.custom && settings.model.isBlank() -> end(4)
            settings.apiKey.isBlank() -> end(5)
            else -> {
                // Cancellation is rethrown so that a timeout or cancel never shows as kind 6. Any
                // other exception gives kind 6, and a null bitmap gives kind 7.
                val shot = try { svc.screenshot() } catch (e: CancellationException) { throw e } catch (e: Exception) { return end(6) } ?: return end(7)
                val jpeg = ByteArrayOutputStream().also { shot.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
                // withTimeoutOrNull cancels ask and yields null once replyTimeLimitMs passes.
                val r = withTimeoutOrNull(replyTimeLimitMs) { svc.replyProducer.ask(settings, cmd, Base64.getEncoder().encodeToString(jpeg)) }
                when (r) {
                    null -> end(8)
                    is Failure -> { svc.toastManager.show(AssistantService.toFriendlyError(svc, r.exception.message.orEmpty())); end(3) }
                    else -> { svc.busy.set(true); svc.commandRunner.write(cmd.node, (r as Success).text); AssistantService.performHapticFeedback(svc, HapticFeedbackConstants.CONFIRM) }
                }
            }
        }
    } finally { svc.releaseBusy() }
}

/** The default display's screenshot as a software bitmap, or null when it holds none; throws when takeScreenshot fails. */
private suspend fun AssistantService.screenshot(): Bitmap? = suspendCancellableCoroutine { k ->
    takeScreenshot(0, Runnable::run, object : AccessibilityService.TakeScreenshotCallback {
        // Runnable::run as the executor means this callback runs on whichever thread the system
        // invokes it on.
        override fun onSuccess(shot: AccessibilityService.ScreenshotResult) {
            // use closes the hardware buffer after the copy. Any exception thrown here resumes the
            // caller with a failure, and a null wrap resumes it with null.
            k.resumeWith(runCatching { shot.hardwareBuffer.use { Bitmap.wrapHardwareBuffer(it, shot.colorSpace)?.copy(Bitmap.Config.ARGB_8888, false) } })
        }
        override fun onFailure(code: Int) = k.resumeWithException(IllegalStateException("takeScreenshot failed: $code"))
    })
}

/** Calls ResultProducer.produce from suspend code: a Success or a Failure. */
private suspend fun ResultProducer.ask(settings: Any?, cmd: Any?, imageBase64: Any?): Any? {
    // The continuation rethrows a Failure, so a failed resume reaches ask's caller as an
    // exception; any other value passes through as the result.
    val r = suspendCoroutineUninterceptedOrReturn { k -> produce(settings, cmd, imageBase64, object : vp(k) { override fun o(result: Any?) = result.also(ResultChecks::throwOnFailure) }) }
    return if (r is ResultBox) r.value else r
}

/** A reply from the model. */
class Success(@JvmField val text: String, @JvmField val flag: Boolean)

/** The declared type of StreamText.INSTANCE. */
interface StreamSource

/** Reads an HTTP body as UTF-8 text. */
object StreamText : StreamSource {
    /**
     * use closes both the reader and the stream, even when reading throws.
     */
    @JvmStatic fun readText(input: InputStream) = input.bufferedReader().use { it.readText() }
    @JvmStatic fun readTextOrEmpty(input: InputStream?) = input?.let(::readText).orEmpty()
}
