// Stands in for compose-ui: IntRect and toAndroidRect, the scroll-capture callback, SessionMutex's session.
package unnamed

import android.graphics.Rect
import android.view.ScrollCaptureSession
import kotlinx.coroutines.Job

/** IntRect. */
class RectBounds(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)

object RectMapper {
    fun toRect(bounds: RectBounds) = Rect(bounds.left, bounds.top, bounds.right, bounds.bottom)
}

/** ComposeScrollCaptureCallback: its content captures every area asked of it. */
class ScrollCaptureHandler {
    /**
     * Draws nothing into the session's surface, unlike Compose, which renders content there first.
     */
    companion object {
        /** onScrollCaptureImageRequest: the area captured. */
        fun capture(handler: ScrollCaptureHandler, session: ScrollCaptureSession, bounds: RectBounds, cont: ContinuationParam): Any? = bounds
    }
}

/** SessionMutex.Session. */
class ActiveTask(@JvmField val job: Job, @JvmField val value: Any?)
