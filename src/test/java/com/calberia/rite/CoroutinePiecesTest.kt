/*
 * Tests for the app's coroutine blocks, each run to completion or cancellation under runBlocking
 * and checked by the values and logs it leaves behind. Clock makes virtual time: work runs on the
 * calling thread and each delay is added to now and returned at once, so animation lengths read as
 * exact sums. Most cases go through runBlock with an ACC whose last argument picks the block. act
 * turns a suspend lambda into the Callable2 such blocks call, starting it through the
 * ContinuationParam they pass.
 */
package com.calberia.rite

import android.graphics.*
import android.view.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import unnamed.*
import unnamed.AssistantCommandCoroutine as ACC
import java.net.*
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.*

@OptIn(InternalCoroutinesApi::class)
private class Clock : CoroutineDispatcher(), Delay {
    var now = 0L
    // Runs each block right away on the caller; a delay is added to now and resumes at once.
    override fun dispatch(c: CoroutineContext, b: Runnable) = b.run()
    override fun scheduleResumeAfterDelay(t: Long, c: CancellableContinuation<Unit>) { now += t; c.resume(Unit) }
}

@RunWith(RobolectricTestRunner::class)
class CoroutinePiecesTest {
    fun act(body: suspend (Any?) -> Any?) = object : Callable2 { override fun call(a: Any?, b: Any?) = (b as ContinuationParam).start { body(a) } }

    @Test
    fun fades() {
        val view = AssistantView()
        val clock = Clock()
        // The same view carries over between steps, so each entry shows the values after that fade
        // and the running total: 75, then 225 more, 225 more and 150 more virtual milliseconds.
        assertEquals("[1.0, 0.0, 0.0] 75 [1.0, 1.0, 0.0] 300 [1.0, 1.0, 1.0] 525 [0.0, 1.0, 1.0] 675", (0..3).joinToString(" ") { k ->
            runBlocking(clock) { FadeAnimationCoroutine(view, k)(this) }
            "${listOf(view.alpha, view.primaryProgress, view.secondaryProgress).map { it.currentValue() }} ${clock.now}"
        })
    }

    @Test
    fun contentLoad() = runBlocking {
        val press = listOf("onDown 0.0", "onUp")
        val drag = listOf("onStart 20.0", "onDrag 12.0", "onDrag 10.0", "onStop")
        for ((kind, want) in listOf(1 to press, 2 to drag, 0 to (press + drag).sorted())) {
            val log = ArrayList<String>()
            val host = InputHost()
            // A dynamic proxy of ContentState logs each call's name and, when the call has
            // arguments, the x of the packed offset in its first one; it always returns null.
            val state = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ContentState::class.java)) { _, m, a -> log += m.name + (a?.let { " ${OffsetMath.x(it[0] as Long)}" } ?: ""); null }
            val job = launch { ContentLoadCoroutine(host, state as ContentState, kind)(this) }
            // Waits until the handlers listen (two for kind 0, which handles both press and drag),
            // so no event is emitted before anyone collects it.
            host.events.subscriptionCount.first { it == if (kind == 0) 2 else 1 }
            for ((x, down) in listOf(0f to true, 20f to true, 30f to true, 30f to false)) host.events.emit(OffsetFactory.of(x, 0f) to down)
            // Yields often enough for the collectors to handle all four events before the job is
            // cancelled.
            repeat(99) { yield() }
            job.cancel()
            // Kind 0's two collectors interleave, so its log is compared sorted.
            assertEquals(want, if (kind == 0) log.sorted() else log)
        }
    }

    @Test
    fun endless0And8() = runBlocking {
        val policy = object : CoroutineContext.Element { override val key = ContextKeys.FRAME_POLICY }
        for ((case, ctx) in listOf(0 to EmptyCoroutineContext, 8 to EmptyCoroutineContext, 8 to policy)) {
            var end: Any? = null
            val job = launch(ctx) { end = runCatching { runBlock(ACC(null, null, null, case), this) }.exceptionOrNull() }
            delay(50)
            // Blocks 0 and 8 are still running after 50 ms, but with the FRAME_POLICY element case
            // 8 has already ended by then. Either way, the result caught is a
            // CancellationException.
            assertEquals(ctx != policy, job.isActive)
            job.cancelAndJoin()
            assertTrue(end is CancellationException)
        }
    }

    @Test
    fun animate1() {
        val clock = Clock()
        val done = ArrayList<Any?>()
        val anim = AnimatedValue(0f)
        fun go(to: Float, report: Any? = object : Callable1 { override fun call(value: Any?) = done.add(value) }) =
            runBlocking(clock) { runBlock(ACC(to, anim, MutableValue(AnimationSpecs.tween(100, Easings.accent)), MutableValue(report), null, 1), this) }
        go(1f); go(1f); go(0.5f, null)
        // The three calls take 200 virtual ms in all, report once with 1f, and leave the value at
        // 0.5.
        assertEquals(listOf(listOf(1f), 200L, 0.5f), listOf(done, clock.now, anim.currentValue()))
    }

    @Test
    fun capture4() = runBlocking {
        val got = ArrayList<Any?>()
        runBlock(ACC(ScrollCaptureHandler(), ScrollCaptureSession(Surface(SurfaceTexture(false)), Rect(), Point()), Rect(1, 2, 3, 4), java.util.function.Consumer<Any?> { got += it }, null, 4), this)
        // The consumer is called once, with the rectangle passed in.
        assertEquals(listOf(Rect(1, 2, 3, 4)), got)
    }

    @Test
    fun bringIntoView5() = runBlocking {
        for (fail in listOf(false, true)) {
            val st = u01()
            val parent = object : ScrollNode() { override fun onPreScroll(a: Long, s: Int) = if (fail) error("x") else 0L }
            val fling = object : FlingHandler { override suspend fun performFling(s: ScrollConsumer, f: Float) = 0f }
            // Sets up a pending delta of 30 whose scroll goes through a parent that either passes
            // or throws in pre-scroll.
            val c = GestureController(ScrollableState(st, object : ScrollEffect {}, fling, fo0.Vertical, false, NodeHolder().apply { node = ScrollNode(parent) })).apply { delta = 30f; isPending = true }
            // Registers a continuation in signal before the block runs; the yield lets it get
            // there.
            val waiter = async { suspendCancellableCoroutine<Unit> { c.signal += it } }
            yield()
            val failed = runCatching { runBlock(ACC(c, null, null, null, 5), this) }.isFailure
            yield()
            // A failure propagates, leaves the value at 0 and cancels the waiter, while success
            // scrolls 30 and resumes it. Both paths clear isRunning and isPending, and a cancelled
            // Deferred also counts as completed.
            assertEquals(listOf(fail, if (fail) 0f else 30f, false, false, fail, true), listOf(failed, st.value, c.isRunning, c.isPending, waiter.isCancelled, waiter.isCompleted))
        }
    }

    @Test
    fun stateIn7() = runBlocking {
        for ((started, want) in listOf(SharingStarted.Eagerly to "1.0 2.0 2.0 3.0", SharingStarted.Lazily to "0.0 2.0 2.0 3.0", SharingStarted.WhileSubscribed() to "0.0 2.0 2.0 2.0")) {
            val up = MutableStateFlow<Any?>(1f)
            val state = MutableValueStream(MutableStateFlow(0f))
            val job = launch { runBlock(ACC(started, up, state, 0f, null, 7), this) }
            lateinit var sub: Job
            // The steps are: nothing; set up to 2 and subscribe to state; drop that subscriber;
            // set up to 3. Eagerly copies 1 at once. Lazily waits for the first subscriber, then
            // keeps going. WhileSubscribed stops when the subscriber leaves, so 3 never arrives.
            assertEquals(want, listOf({}, { up.value = 2f; sub = launch { state.collect {} } }, { sub.cancel() }, { up.value = 3f }).map { it(); repeat(99) { yield() }; state.value }.joinToString(" "))
            job.cancel()
        }
    }

    @Test
    fun lock9() = runBlocking {
        val lock = LockHandle()
        for ((pause, fail) in listOf(true to false, true to true, false to true, false to false)) {
            var held: Any? = null
            // The test holds the mutex first, so the action must not start until it is released.
            // Afterwards, the action has run while holding it, and the lock is free again whether
            // the action paused, threw or both.
            lock.mutex.lock()
            val run = async { runCatching { runBlock(ACC(lock, act { held = lock.mutex.isLocked; if (pause) yield(); check(!fail) }, null, 9), this) } }
            yield()
            assertNull(held)
            lock.mutex.unlock()
            assertEquals(listOf(fail, true, false), listOf(run.await().isFailure, held, lock.mutex.isLocked))
        }
    }

    @Test
    fun lifecycle10() {
        val life = MutableStateFlow(LifecycleState.CREATED)
        val log = ArrayList<String>()
        val job = CoroutineScope(Dispatchers.Main).launch {
            runBlock(ACC(life, LifecycleState.STARTED, act { log += "start"; try { awaitCancellation() } finally { log += "stop" } }, null, 10), this)
        }
        for (s in "CREATED STARTED RESUMED CREATED STARTED DESTROYED".split(" ")) {
            life.value = LifecycleState.valueOf(s)
            // Runs the work queued on the main looper, so each state change is acted on before the
            // next.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        }
        // The action starts at STARTED, keeps running through RESUMED, is cancelled on falling to
        // CREATED and restarts. On DESTROYED it stops for good and the job completes.
        assertEquals(listOf(listOf("start", "stop", "start", "stop"), true), listOf(log, job.isCompleted))
    }

    @Test
    fun exclusive11() = runBlocking {
        val slot = java.util.concurrent.atomic.AtomicReference<Any?>()
        val log = ArrayList<String>()
        fun task(name: String, body: suspend (Any?) -> Any?) = async { runBlock(ACC(object : Callable1 { override fun call(value: Any?) = name }, slot, act(body), null, 11), this) }
        val one = task("one") { try { awaitCancellation() } finally { log += "one stopped" } }
        yield()
        // Starting two cancels one, whose finally runs before two's body. Two sees its own name
        // both as its argument and in slot, and slot is empty once two ends.
        val two = task("two") { log += "$it in ${(slot.get() as ActiveTask).value}"; "done" }
        assertEquals(listOf("done", true, listOf("one stopped", "two in two"), null), listOf(two.await(), one.isCancelled, log, slot.get()))
    }

    @Test
    fun producer() {
        val app = RuntimeEnvironment.getApplication()
        val server = ServerSocket(0)
        // The server accepts one connection, holds it for 100 ms and closes it without a reply.
        // The settings below point the producer at it.
        kotlin.concurrent.thread { server.use { it.accept().use { Thread.sleep(100) } } }
        app.getSharedPreferences("settings", 0).edit().putString("provider", "custom").putString("endpoint", "http://127.0.0.1:${server.localPort}").putString("model", "m").putString("api_key", "k").commit()
        val r = runBlocking { suspendCoroutineUninterceptedOrReturn<Any?> { ResultProducer().produce(SettingsStore(app), PendingCommand(android.view.accessibility.AccessibilityNodeInfo(), "", " "), "", object : vp(it) { override fun o(result: Any?) = result }) } }
        // The request fails with an IOException, wrapped as a Failure in a ResultBox.
        assertTrue(((r as ResultBox).value as Failure).exception is java.io.IOException)
    }
}
