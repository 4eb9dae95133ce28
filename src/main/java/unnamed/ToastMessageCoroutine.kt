/*
 * Invoking it first blanks an accessibility node through the service's command runner, then tells
 * the user about one outcome chosen by kind. Most kinds show a fixed toast message. Kinds 3 and 5
 * wrap the clear in a try, so an exception there still leads to the reject haptic. In every other
 * kind an exception from setNodeText propagates and skips that kind's toast.
 */
package unnamed

import android.view.HapticFeedbackConstants
import android.view.accessibility.AccessibilityNodeInfo
import com.calberia.rite.service.AssistantService
import com.calberia.rite.service.AssistantService.performHapticFeedback
import kotlinx.coroutines.CoroutineScope

/**
 * Clears the text of [nodeInfo], then shows the toast picked by [kind]
 * or, for kinds 3 and 5, gives reject feedback.
 */
class ToastMessageCoroutine(
    val service: AssistantService,
    val nodeInfo: AccessibilityNodeInfo?,
    val kind: Int
) {

    /**
     * Toast kinds return whatever toastManager.show returns, and the haptic kinds return Unit. The
     * scope argument is never read.
     */
    suspend operator fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                service.commandRunner.setNodeText(nodeInfo, "")
                return service.toastManager.show("Enable Screen Context toggle in Rite Settings")
            }
            1 -> {
                service.commandRunner.setNodeText(nodeInfo, "")
                return service.toastManager.show("Screenshot requires Android 11+")
            }
            2 -> {
                service.commandRunner.setNodeText(nodeInfo, "")
                return service.toastManager.show("Custom provider not configured in Settings")
            }
            3 -> {
                try {
                    service.commandRunner.setNodeText(nodeInfo, "")
                } catch (e: Exception) {
                    // the feedback is given either way
                }
                performHapticFeedback(service, HapticFeedbackConstants.REJECT)
                return Unit
            }
            4 -> {
                service.commandRunner.setNodeText(nodeInfo, "")
                // Kinds 2 and 4 show the same message.
                return service.toastManager.show("Custom provider not configured in Settings")
            }
            5 -> {
                // Kind 5 repeats kind 3 step for step.
                try {
                    service.commandRunner.setNodeText(nodeInfo, "")
                } catch (e: Exception) {
                    // the feedback is given either way
                }
                performHapticFeedback(service, HapticFeedbackConstants.REJECT)
                return Unit
            }
            6 -> {
                service.commandRunner.setNodeText(nodeInfo, "")
                return service.toastManager.show("Could not read screen content")
            }
            7 -> {
                service.commandRunner.setNodeText(nodeInfo, "")
                return service.toastManager.show("No readable content on screen")
            }
            else -> {
                // Every kind outside 0 to 7, negative ones included, lands here and shows the
                // timeout message.
                service.commandRunner.setNodeText(nodeInfo, "")
                return service.toastManager.show("Request timed out. Try a shorter message or different model")
            }
        }
    }
}
