package com.calberia.rite

import android.graphics.Point
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.ScrollCaptureSession
import android.view.Surface
import android.view.accessibility.AccessibilityNodeInfo
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.first
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.*
import unnamed.AssistantCommandCoroutine as ACC
import java.net.ConnectException
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/** A dispatcher whose delays pass at once, adding to [now]. */
@OptIn(InternalCoroutinesApi::class)
private class Clock : CoroutineDispatcher(), Delay {
    var now = 0L
    override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
        now += timeMillis
        continuation.resume(Unit)
    }
}

@RunWith(RobolectricTestRunner::class)
class CoroutinePiecesTest {
    private fun action(body: suspend (Any?) -> Any?) = object : Callable2 {
        override fun call(first: Any?, second: Any?) = (second as ContinuationParam).start { body(first) }
    }

    /** Fade kinds 0-2 bring alpha, then each progress, to 1 in 75/225/225 ms; another kind fades alpha to 0 in 150 ms. */
    @Test
    fun fades() {
        val view = AssistantView()
        val clock = Clock()
        val seen = (0..3).map { k ->
            val start = clock.now
            runBlocking(clock) { FadeAnimationCoroutine(view, k)(this) }
            listOf(view.alpha, view.primaryProgress, view.secondaryProgress).map { it.currentValue() } to clock.now - start
        }
        assertEquals(listOf(listOf(1f, 0f, 0f) to 75L, listOf(1f, 1f, 0f) to 225L, listOf(1f, 1f, 1f) to 225L, listOf(0f, 1f, 1f) to 150L), seen)
    }

    /** Kind 1 reports press and release, kind 2 a drag past the touch slop, kind 0 runs both on one input. */
    @Test
    fun contentLoad() = runBlocking {
        val press = listOf("down 0.0", "up")
        val drag = listOf("start 20.0", "drag 12.0", "drag 10.0", "stop")
        for ((kind, want) in listOf(1 to press, 2 to drag, 0 to (press + drag).sorted())) {
            val log = ArrayList<String>()
            val host = InputHost()
            val state = object : ContentState {
                override fun onDown(point: Long) { log += "down ${OffsetMath.x(point)}" }
                override fun onUp() { log += "up" }
                override fun onStart(startPoint: Long) { log += "start ${OffsetMath.x(startPoint)}" }
                override fun onDrag(delta: Long) { log += "drag ${OffsetMath.x(delta)}" }
                override fun onStop() { log += "stop" }
                override fun onCancel() { log += "cancel" }
            }
            val job = launch { ContentLoadCoroutine(host, state, kind)(this) }
            host.events.subscriptionCount.first { it == if (kind == 0) 2 else 1 }
            for ((x, down) in listOf(0f to true, 20f to true, 30f to true, 30f to false)) host.events.emit(OffsetFactory.of(x, 0f) to down)
            delay(20)
            job.cancel()
            assertEquals(want, if (kind == 0) log.sorted() else log)
        }
    }

    /** Cases 0 and 8 run until cancelled; case 8 refuses a context with an infinite-animation policy. */
    @Test
    fun endlessCases() = runBlocking {
        for (case in listOf(0, 8)) {
            var end: Throwable? = null
            val job = launch { try { runBlock(ACC(null, null, null, case), this) } catch (e: Throwable) { end = e } }
            delay(50)
            assertTrue(job.isActive)
            job.cancelAndJoin()
            assertTrue(end is CancellationException)
        }
        val policy = object : CoroutineContext.Element { override val key = ContextKeys.FRAME_POLICY }
        val e = runCatching { withContext(policy) { runBlock(ACC(null, null, null, 8), this) } }.exceptionOrNull()
        assertEquals("infinite animations are disabled in this context", e?.message)
    }

    /** Case 1 animates to a new target over its spec and reports the value; an unchanged target neither animates nor reports; no callback is fine. */
    @Test
    fun animateCase() {
        val clock = Clock()
        val done = ArrayList<Any?>()
        val anim = AnimatedValue(0f)
        val report = MutableValue(object : Callable1 { override fun call(value: Any?) = done.add(value) })
        fun go(target: Float, onEnd: MutableValue = report) = runBlocking(clock) { runBlock(ACC(target, anim, MutableValue(AnimationSpecs.tween(100, Easings.accent)), onEnd, null, 1), this) }
        go(1f)
        go(1f)
        assertEquals(listOf(1f) to 100L, done to clock.now)
        go(0.5f, MutableValue(null))
        assertEquals(0.5f, anim.currentValue())
        assertEquals(listOf(1f), done)
    }

    /** Case 4 captures the requested area and hands it to the consumer as a Rect. */
    @Test
    fun captureCase() {
        val got = ArrayList<Any?>()
        val session = ScrollCaptureSession(Surface(SurfaceTexture(false)), Rect(), Point())
        runBlocking { runBlock(ACC(ScrollCaptureHandler(), session, Rect(1, 2, 3, 4), Consumer<Any?> { got += it }, null, 4), this) }
        assertEquals(listOf(Rect(1, 2, 3, 4)), got)
    }

    /** Case 5 scrolls by the controller's delta under the scroll mutex, then resumes the waiting requests; a failed scroll cancels them; both clear the flags. */
    @Test
    fun bringIntoViewCase() = runBlocking {
        for (fail in listOf(false, true)) {
            var moved = 0f
            var running = false
            lateinit var c: GestureController
            val target = object : ScrollTarget {
                override suspend fun scroll(priority: ScrollPriority, block: suspend (ScrollConsumer) -> Unit) {
                    running = c.isRunning
                    check(!fail)
                    block { moved += it; it }
                }
            }
            val fling = object : FlingHandler { override suspend fun performFling(scope: ScrollConsumer, velocity: Float) = velocity }
            c = GestureController(ScrollableState(target, object : ScrollEffect {}, fling, fo0.Vertical, false, NodeHolder())).apply { delta = 30f; isPending = true }
            val waiter = async { suspendCancellableCoroutine<Unit> { c.signal += it } }
            yield()
            assertEquals(fail, runCatching { runBlock(ACC(c, null, null, null, 5), this) }.isFailure)
            yield()
            assertEquals(listOf(true, if (fail) 0f else 30f, false, false, fail, true), listOf(running, moved, c.isRunning, c.isPending, waiter.isCancelled, waiter.isCompleted))
        }
    }

    /** Case 7 shares upstream into the state flow: Eagerly at once, Lazily from the first subscriber, WhileSubscribed only while subscribed (case 6 per command; a reset restores the initial value). */
    @Test
    fun stateInCases() = runBlocking {
        for ((started, want) in listOf(SharingStarted.Eagerly to listOf(1f, 2f, 3f), SharingStarted.Lazily to listOf(0f, 2f, 3f), SharingStarted.WhileSubscribed() to listOf(0f, 2f, 2f))) {
            val up = MutableStateFlow<Any?>(1f)
            val state = MutableValueStream(MutableStateFlow(0f))
            val job = launch { runBlock(ACC(started, up, state, 0f, null, 7), this) }
            val seen = ArrayList<Any?>()
            delay(20)
            seen += state.value
            val sub = launch { state.collect {} }
            delay(20)
            up.value = 2f
            delay(20)
            seen += state.value
            sub.cancel()
            delay(20)
            up.value = 3f
            delay(20)
            seen += state.value
            job.cancel()
            assertEquals(want, seen)
        }
        val state = MutableValueStream(MutableStateFlow(5f))
        runBlock(ACC(null, state, 0f, null, 6), SharingCommand.STOP_AND_RESET_REPLAY_CACHE)
        assertEquals(0f, state.value)
    }

    /** Case 9 runs its action only once it holds the lock and releases it after success or failure, suspended or not. */
    @Test
    fun lockCase() = runBlocking {
        val lock = LockHandle()
        for ((suspends, fails) in listOf(true to false, true to true, false to true, false to false)) {
            var held: Boolean? = null
            lock.mutex.lock()
            val run = async { runCatching { runBlock(ACC(lock, action { held = lock.mutex.isLocked; if (suspends) yield(); check(!fails) }, null, 9), this) } }
            yield()
            assertNull(held)
            lock.mutex.unlock()
            assertEquals(fails, run.await().isFailure)
            assertEquals(true, held)
            assertFalse(lock.mutex.isLocked)
        }
    }

    /** Case 10 runs its block on Main while the lifecycle is at least STARTED, cancels it below, restarts it, and ends on DESTROYED. */
    @Test
    fun lifecycleCase() {
        val life = MutableStateFlow(LifecycleState.CREATED)
        val log = ArrayList<String>()
        val job = CoroutineScope(Dispatchers.Main).launch {
            runBlock(ACC(life, LifecycleState.STARTED, action { log += "start"; try { awaitCancellation() } finally { log += "stop" } }, null, 10), this)
        }
        for (s in listOf("CREATED", "STARTED", "RESUMED", "CREATED", "STARTED", "DESTROYED")) {
            life.value = LifecycleState.valueOf(s)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("start", "stop", "start", "stop"), log)
        assertTrue(job.isCompleted)
    }

    /** Case 11 cancels and joins the previous task before running the next with its value, and clears the slot after. */
    @Test
    fun exclusiveCase() = runBlocking {
        val current = AtomicReference<Any?>()
        val log = ArrayList<String>()
        fun task(name: String, body: suspend (Any?) -> Any?) = async {
            runBlock(ACC(object : Callable1 { override fun call(value: Any?) = name }, current, action(body), null, 11), this)
        }
        val one = task("one") { try { awaitCancellation() } finally { log += "one stopped" } }
        yield()
        assertEquals("one", (current.get() as ActiveTask).value)
        val two = task("two") { log += "two got $it, slot ${(current.get() as ActiveTask).value}"; "done" }
        assertEquals("done", two.await())
        assertTrue(one.isCancelled)
        assertEquals(listOf("one stopped", "two got two, slot two"), log)
        assertNull(current.get())
    }

    /** produce runs the request on IO and, resumed through SuspendResultWrapper, hands back its Failure (a refused connection) wrapped in ex0. */
    @Test
    fun producerFailure() {
        val app = RuntimeEnvironment.getApplication()
        val port = ServerSocket(0).use { it.localPort }
        app.getSharedPreferences("settings", 0).edit().putString("provider", "custom").putString("endpoint", "http://127.0.0.1:$port")
            .putString("model", "m").putString("api_key", "k").commit()
        val r = runBlocking {
            suspendCoroutineUninterceptedOrReturn<Any?> { k ->
                ResultProducer().produce(SettingsStore(app), PendingCommand(AccessibilityNodeInfo(), "hi", " "), "", object : vp(k) { override fun o(result: Any?) = result })
            }
        }
        assertTrue(((r as ex0).value as Failure).exception is ConnectException)
    }
}
