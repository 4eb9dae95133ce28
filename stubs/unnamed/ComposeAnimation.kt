// Stands in for Compose runtime State/snapshotFlow and animation-core (Animatable, tween, easings, frame clock,
// InfiniteTransition's frame): animations jump to their target after their duration.
package unnamed

import android.animation.ValueAnimator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/** Compose State / MutableState. */
class MutableValue(@Volatile private var value: Any?) {
    fun getValue() = value
    /**
     * Setting only stores the value here, unlike Compose's MutableState, whose writes go through
     * the snapshot system so that readers recompose and snapshotFlow emits again.
     */
    fun setValue(value: Any?) { this.value = value }
}

/** CubicBezierEasing, by its control points. */
class Easing(val x1: Float, val y1: Float, val x2: Float, val y2: Float)

object Easings {
    /** LinearEasing. */
    val accent = Easing(0f, 0f, 1f, 1f)
    /** FastOutSlowInEasing. */
    val standard = Easing(0.4f, 0f, 0.2f, 1f)
}

/** TweenSpec. */
class MotionSpec(val durationMillis: Int, val easing: Easing)

object AnimationSpecs {
    fun tween(durationMillis: Int, easing: Easing) = MotionSpec(durationMillis, easing)
}

/** Animatable<Float>. */
class AnimatedValue(initial: Float) {
    val targetValueState = MutableValue(initial)
    @Volatile private var value = initial
    fun currentValue() = value

    suspend fun animateTo(target: Float, spec: MotionSpec) {
        targetValueState.setValue(target)
        delay(spec.durationMillis.toLong())
        value = target
    }

    companion object {
        /** animateTo$default (initial velocity and block left out). */
        fun animateTo(animated: AnimatedValue, target: Any?, spec: MotionSpec, velocity: Any?, cont: ContinuationParam, mask: Int) =
            cont.start { animated.animateTo(target as Float, spec) }
    }
}

/** Material ripple's RippleAnimation: its three Animatables. */
class AssistantView {
    val alpha = AnimatedValue(0f)
    val primaryProgress = AnimatedValue(0f)
    val secondaryProgress = AnimatedValue(0f)
}

/** { coroutineContext.durationScale }: the system's animator duration scale. */
class ScopeProbeBlock(kind: Int, scope: CoroutineScope) : () -> Any? {
    override fun invoke(): Any? = ValueAnimator.getDurationScale()
}

/** snapshotFlow's flow body: polls [probe] once a frame. */
class StreamBuilderBlock(private val probe: () -> Any?, completion: CoroutineContinuation?) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(out: FlowCollector<Any?>) {
        while (true) {
            // Emits every 16 ms even when the value is unchanged, unlike snapshotFlow, which emits
            // on snapshot changes and skips values equal to the last one.
            out.emit(probe())
            delay(16)
        }
    }
}

/** first { it > 0f } on a duration scale. */
class ConditionBlock(arity: Int, completion: CoroutineContinuation?) : suspend (Any?) -> Boolean {
    override suspend fun invoke(scale: Any?) = scale as Float > 0f
}

/** InfiniteTransition.run's onFrame: reads the duration scale. */
class FrameBlock(toolingOverride: Any?, transition: Any?, private val scale: FloatBox, private val scope: CoroutineScope, kind: Int) : (Long) -> Any? {
    override fun invoke(frameTimeNanos: Long): Any? {
        scale.value = ScopeProbeBlock(12, scope)() as Float
        return Unit
    }
}

/** The monotonic frame clock: a frame every 16 ms. */
object FrameClocks {
    fun clockOf(context: CoroutineContext) = this
    fun withFrame(block: (Long) -> Any?, cont: ContinuationParam) = cont.start {
        delay(16)
        block(System.nanoTime())
    }
}
