// Stands in for Compose foundation scrolling, nested scroll, Offset/Velocity and the drag detectors:
// scroll hosts consume what they are given; pointer events come from a test.
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import unnamed.OffsetFactory.of
import kotlin.math.hypot

typealias ScrollAxis = fo0

/** MutatePriority. */
enum class ScrollPriority { Default }
typealias MutationPriority = ScrollPriority

/** ScrollScope.scrollBy: returns the part of [delta] consumed. */
fun interface ScrollConsumer {
    fun consume(delta: Float): Float
}

/** foundation ScrollableState. */
interface ScrollTarget {
    suspend fun scroll(priority: ScrollPriority, block: suspend (ScrollConsumer) -> Unit)
}

/** ScrollState: a scroll moves [value] by all it is given. */
class u01 : ScrollTarget {
    @JvmField val c = hj0()
    var value = 0f
    /**
     * Every delta is added to value and returned whole, with no bounds, unlike Compose's
     * ScrollState, which clamps to 0..maxValue and returns only what it consumed.
     */
    override suspend fun scroll(priority: ScrollPriority, block: suspend (ScrollConsumer) -> Unit) = block(ScrollConsumer { value += it; it })
}

/** OverscrollEffect. */
interface ScrollEffect

/** FlingBehavior: returns the velocity left. */
interface FlingHandler {
    suspend fun performFling(scope: ScrollConsumer, velocity: Float): Float
}

/** Velocity (packed as Offset is). */
class VelocityValue(@JvmField val packed: Long)

/** Offset(x, y): x's bits high, y's low. */
object OffsetFactory {
    fun of(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)
}

object OffsetMath {
    fun x(offset: Long) = Float.fromBits((offset shr 32).toInt())
    fun y(offset: Long) = Float.fromBits(offset.toInt())
    fun times(offset: Long, factor: Float) = of(x(offset) * factor, y(offset) * factor)
    fun minus(a: Long, b: Long) = of(x(a) - x(b), y(a) - y(b))
    fun plus(a: Long, b: Long) = of(x(a) + x(b), y(a) + y(b))
    /** copy$default: mask 1 keeps x and sets y, mask 2 sets x and keeps y. */
    fun copy(offset: Long, value: Float, mask: Int) = if (mask and 1 != 0) of(x(offset), value) else of(value, y(offset))
}

/** NestedScrollNode: consumes nothing unless overridden. */
open class ScrollNode(@JvmField val parent: ScrollNode? = null) {
    var isAttached = true
    open fun onPreScroll(available: Long, source: Int) = 0L
    open fun onPostScroll(consumed: Long, available: Long, source: Int) = 0L
}

object NodeTree {
    fun parentOf(node: ScrollNode): Any? = node.parent
}

/** NestedScrollDispatcher: the node it dispatches for. */
class NodeHolder {
    var node: ScrollNode? = null
}

/** ScrollingLogic's nestedScrollScope. */
class NestedScope(@JvmField val logic: ScrollableState) {
    fun scrollBy(offset: Long, source: Int) = ScrollableState.performScroll(logic, logic.outerScope, offset, source)
}

/** ScrollingLogic's performScrollForOverscroll (only an overscroll effect calls it). */
class ScrollAction(kind: Int, logic: ScrollableState)

/** ScrollingLogic.scroll's block. */
class ScrollBlock(private val logic: ScrollableState, private val block: suspend (Any?) -> Any?, kind: Int) : suspend (ScrollConsumer) -> Unit {
    override suspend fun invoke(scope: ScrollConsumer) {
        logic.outerScope = scope
        block(logic.nestedScope)
    }
}

/** doFlingAnimation's block: flings along the axis and keeps the velocity left in [result]. */
class FlingStep(private val logic: ScrollableState, private val result: LongHolder, private val velocity: Long) : suspend (Any?) -> Any? {
    override suspend fun invoke(scope: Any?): Any? {
        val axis = ScrollConsumer {
            logic.axisValue(logic.reversedOffset((scope as NestedScope).scrollBy(logic.reversedOffset(logic.toAxisOffset(it)), 2)))
        }
        val left = logic.reversedDelta(logic.fling.performFling(axis, logic.reversedDelta(logic.axisValue(velocity))))
        result.value = OffsetMath.copy(velocity, left, if (logic.orientation == ScrollAxis.Horizontal) 2 else 1)
        return Unit
    }
}

/** ScrollingLogic.scroll with an explicit continuation. */
fun ScrollableState.mutate(priority: MutationPriority, block: (Any?, Any?) -> Any?, cont: ContinuationParam) = cont.start { scroll(priority) { runBlock(block, it) } }

/** BringIntoViewRequestPriorityQueue: the callers waiting. */
class RequestQueue : ArrayList<CancellableContinuation<Unit>>() {
    fun drain() = forEach { it.resume(Unit) }.also { clear() }
    fun close(cause: CancellationException?) = forEach { it.cancel(cause) }.also { clear() }
}

/** ContentInViewNode: [delta] is the scroll its requests still need. */
class GestureController(@JvmField val mutex: ScrollableState) {
    @JvmField val signal = RequestQueue()
    var isRunning = false
    var isPending = false
    var delta = 0f
}

/** Kind 0: a coroutineScope body that never returns. Kind 2: launchAnimation's scroll by the controller's delta. */
class NestedBlock(first: Any?, private val controller: Any?, third: Any?, fourth: Any?, completion: CoroutineContinuation?, private val kind: Int) : Callable2 {
    override fun call(first: Any?, second: Any?) = (second as ContinuationParam).start {
        if (kind == 0) awaitCancellation()
        val scope = first as NestedScope
        scope.scrollBy(scope.logic.toAxisOffset((controller as GestureController).delta), 1)
    }
}

/** A pointer event: position (packed Offset) and whether the pointer is pressed. */
typealias PointerEvent = Pair<Long, Boolean>

/** PointerInputScope: each gesture handler sees every event emitted. */
class InputHost {
    @JvmField val events = MutableSharedFlow<PointerEvent>(extraBufferCapacity = 64)
}

/** TextDragObserver. */
interface ContentState {
    fun onDown(point: Long)
    fun onUp()
    fun onStart(startPoint: Long)
    fun onDrag(delta: Long)
    fun onStop()
    fun onCancel()
}

object InputHelpers {
    /** awaitEachGesture: runs [handler] for one gesture after another. */
    suspend fun handleInput(host: InputHost, handler: suspend (ReceiveChannel<PointerEvent>) -> Unit): Unit = coroutineScope {
        val events = host.events.produceIn(this)
        // The handler reruns as soon as it returns, unlike Compose's awaitEachGesture, which first
        // waits until every pointer is up.
        while (true) handler(events)
    }
}

private suspend fun ReceiveChannel<PointerEvent>.awaitDown(): PointerEvent {
    // Any pressed event counts as the down, even a move of a pointer already held, unlike
    // Compose's awaitFirstDown, which waits for a pointer that has just changed to pressed.
    while (true) receive().let { if (it.second) return it }
}

/** detectDownAndDragGesturesWithObserver's body. */
class ContentStateJob(private val host: InputHost, private val state: ContentState) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        for (kind in 1..2) scope.launch(start = CoroutineStart.UNDISPATCHED) { ContentLoadCoroutine(host, state, kind)(this) }
    }
}

/** detectPreDragGesturesWithObserver's gesture: onDown, then onUp when the pointer lifts. */
class ContentStateHandler(private val state: ContentState) : suspend (ReceiveChannel<PointerEvent>) -> Unit {
    override suspend fun invoke(events: ReceiveChannel<PointerEvent>) {
        state.onDown(events.awaitDown().first)
        while (events.receive().second) {}
        state.onUp()
    }
}

/** { observer.onStart(it) } */
class StateCallback(private val state: ContentState, kind: Int) : (Any?) -> Unit {
    override fun invoke(point: Any?) = state.onStart(point as Long)
}

/** { observer.onStop() } and { _, delta -> observer.onDrag(delta) }. */
class StateAction(private val state: ContentState, kind: Int) : () -> Unit, (Any?, Any?) -> Unit {
    override fun invoke() = state.onStop()
    override fun invoke(change: Any?, delta: Any?) = state.onDrag(delta as Long)
}

/** { observer.onCancel() } */
class IndexedAction(kind: Int, private val state: ContentState) : () -> Unit {
    override fun invoke() = state.onCancel()
}

/** Offset.Zero. */
object GestureDefaults {
    const val value = 0L
}

/** { _, slopTrigger, _ -> onDragStart(slopTrigger.position) } */
class CallbackWrapper(kind: Int, private val onStart: (Any?) -> Unit) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(down: Any?, slopTrigger: Any?, overSlop: Any?) = onStart(slopTrigger)
}

/** { onDragEnd() } */
class ActionWrapper(kind: Int, private val onEnd: () -> Unit) : (Any?) -> Unit {
    override fun invoke(change: Any?) = onEnd()
}

object GestureMode {
    /** shouldAwaitTouchSlop = { true } */
    val instance: () -> Boolean = { true }
}

/** detectDragGestures' gesture: past the touch slop onStart, onDrag each move, onEnd when the pointer lifts. */
class GestureHandler(
    private val awaitSlop: () -> Boolean, private val overSlop: LongHolder, orientationLock: Any?, private val onStart: (Any?, Any?, Any?) -> Unit,
    onCancel: () -> Unit, private val onDrag: (Any?, Any?) -> Unit, private val onEnd: (Any?) -> Unit,
) : suspend (ReceiveChannel<PointerEvent>) -> Unit {
    /**
     * onCancel is never called; every drag here ends through onEnd when the pointer lifts.
     * Compose's detectDragGestures instead calls onDragCancel when another handler consumes the
     * drag.
     */
    override suspend fun invoke(events: ReceiveChannel<PointerEvent>) {
        val down = events.awaitDown().first
        var event = down to true
        overSlop.value = 0L
        if (awaitSlop()) {
            var moved: Long
            var distance: Float
            do {
                event = events.receive()
                moved = OffsetMath.minus(event.first, down)
                distance = hypot(OffsetMath.x(moved), OffsetMath.y(moved))
            } while (event.second && distance < TOUCH_SLOP)
            if (!event.second) return
            overSlop.value = OffsetMath.times(moved, (distance - TOUCH_SLOP) / distance)
        }
        onStart(down, event.first, overSlop.value)
        onDrag(event.first, overSlop.value)
        while (true) {
            val last = event.first
            event = events.receive()
            if (!event.second) return onEnd(event.first)
            onDrag(event.first, OffsetMath.minus(event.first, last))
        }
    }
}

/** ViewConfiguration's touch slop: 8 dp at density 1. */
private const val TOUCH_SLOP = 8f
