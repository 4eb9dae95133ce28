/*
 * Runs a dozen different suspendable jobs as one resumable state machine. caseId picks the job,
 * label records where to resume, and the slots first to fourth carry both the captured inputs and
 * any values that must survive a suspension. call builds a fresh copy through create and starts it
 * at label 0. Before each suspending call, invokeSuspend sets the next label; if the callee
 * returns COROUTINE_SUSPENDED, that marker is passed straight back up, and the later resume
 * re-enters with the callee's result. Cases 2 and 3 run ServiceCleanupBlock on the main dispatcher
 * under NonCancellable on every exit path, and cases 9 and 11 release their lock or
 * AtomicReference slot on every exit after taking it.
 */
package unnamed

import android.graphics.Rect
import android.util.Log
import android.view.ScrollCaptureSession
import android.view.accessibility.AccessibilityNodeInfo
import com.calberia.rite.service.AssistantService
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.job
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * Suspendable block whose work is picked by [caseId]; [label] holds the resume point
 * and the four slots hold the captured values.
 */
class AssistantCommandCoroutine(
    @JvmField var first: Any?,
    @JvmField var second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    completion: CoroutineContinuation?,
    @JvmField val caseId: Int,
) : SuspendBlock(2, completion), Callable2 {
    /**
     * Resume point inside the current case, where 0 means not started yet. Each suspending step
     * writes the next label before calling out, so a resume with the callee's result continues
     * just after that call.
     */
    @JvmField var label: Int = 0

    /**
     * Leaves first null. Used by create for cases that drop first or that fill first with the
     * received value, and by case 7 to build its case 6 command handler.
     */
    constructor(
        second: Any?,
        third: Any?,
        fourth: Any?,
        completion: CoroutineContinuation?,
        caseId: Int,
    ) : this(null, second, third, fourth, completion, caseId)

    /**
     * Leaves both first and second null. Case 8 then fills first with the received scope, and case
     * 9 later uses first and second only to carry its lock and action across a suspension.
     */
    constructor(
        third: Any?,
        fourth: Any?,
        completion: CoroutineContinuation?,
        caseId: Int,
    ) : this(null, null, third, fourth, completion, caseId)

    /**
     * Builds a new block bound to continuation and input through create, then runs it from label
     * 0. For cases 0 and 8 the result of invokeSuspend is dropped and COROUTINE_SUSPENDED is
     * returned. Every other case returns whatever invokeSuspend returns, which is either its
     * outcome or the suspension marker.
     */
    override fun call(input: Any?, continuation: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val unit = Unit
        return when (caseId) {
            // these blocks never complete normally
            0, 8 -> {
                (create(continuation as CoroutineContinuation, input) as AssistantCommandCoroutine).invokeSuspend(unit)
                suspended
            }
            else -> (create(continuation as CoroutineContinuation, input) as AssistantCommandCoroutine).invokeSuspend(unit)
        }
    }

    /**
     * Copies this block for a new run. Cases 0, 5, 6, 8, 10 and the default put value into first.
     * Cases 1, 4 and 7 copy all four slots and ignore value. Cases 2 and 3 drop first, and case 9
     * drops first and second. Any caseId above 10 is rebuilt as 11, which invokeSuspend handles in
     * its else branch.
     */
    override fun create(completion: CoroutineContinuation, value: Any?): CoroutineContinuation {
        when (caseId) {
            0 -> {
                val block = AssistantCommandCoroutine(second, third, fourth, completion, 0)
                block.first = value
                return block
            }
            1 -> return AssistantCommandCoroutine(first, second, third, fourth, completion, 1)
            2 -> return AssistantCommandCoroutine(second, third, fourth, completion, 2)
            3 -> return AssistantCommandCoroutine(second, third, fourth, completion, 3)
            4 -> return AssistantCommandCoroutine(first, second, third, fourth, completion, 4)
            5 -> {
                val block = AssistantCommandCoroutine(second, third, fourth, completion, 5)
                block.first = value
                return block
            }
            6 -> {
                val block = AssistantCommandCoroutine(second, third, fourth, completion, 6)
                block.first = value
                return block
            }
            7 -> return AssistantCommandCoroutine(first, second, third, fourth, completion, 7)
            8 -> {
                val block = AssistantCommandCoroutine(third, fourth, completion, 8)
                block.first = value
                return block
            }
            9 -> return AssistantCommandCoroutine(third, fourth, completion, 9)
            10 -> {
                val block = AssistantCommandCoroutine(second, third, fourth, completion, 10)
                block.first = value
                return block
            }
            else -> {
                val block = AssistantCommandCoroutine(second, third, fourth, completion, 11)
                block.first = value
                return block
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Any?): Any? {
        val suspended = COROUTINE_SUSPENDED
        val unit = Unit
        when (caseId) {
            0 -> {
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        // Hands all four slots to NestedBlock and runs it through runScoped.
                        // Whether runScoped returns directly or the block later resumes at label
                        // 1, control then reaches the throw below.
                        val block = NestedBlock(first, second, third, fourth, null, 0)
                        label = 1
                        if (ScopeBuilders.runScoped(block, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultChecks.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                throw NothingValueException()
            }
            1 -> {
                // Animates the AnimatedValue in second toward the target in first, using the spec
                // read from third. It then reports the value it reached to the optional callback
                // held in fourth.
                val animated = second as AnimatedValue
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        // If first already equals the current target, the animation and the
                        // callback are both skipped. For example, with target state 1f and first
                        // 1f, Unit is returned and fourth is never read.
                        if (first == animated.targetValueState.getValue()) {
                            return unit
                        }
                        // The spec is read when the block starts, not when it is built, so the
                        // current value of the MutableValue in third is used.
                        val spec = (third as MutableValue).getValue() as MotionSpec
                        label = 1
                        if (AnimatedValue.animateTo(animated, first, spec, null, this, 12) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultChecks.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // The callback is read only after the animation ends, so whichever callable fourth
                // holds at that moment is called. A null callback is skipped.
                val onFinished = (fourth as MutableValue).getValue() as Callable1?
                onFinished?.call(animated.currentValue())
                return unit
            }
            2 -> {
                // Undo command that processes a stored text or reports that nothing can be undone,
                // then runs ServiceCleanupBlock(svc, 0) on every path. Labels 1 and 3 follow
                // processing, 2 and 5 follow a toast, 4 and 6 follow cleanup after success or
                // after the failure toast, and 7 follows cleanup after a throwable.
                val svc = second as AssistantService
                when (label) {
                    0 -> ResultChecks.throwOnFailure(result)
                    // These labels resume inside the try below, so cleanup still follows. Their
                    // results are checked there.
                    1, 2, 3, 5 -> {}
                    // Cleanup has already run, so the undo is finished.
                    4, 6 -> {
                        ResultChecks.throwOnFailure(result)
                        return unit
                    }
                    7 -> {
                        val saved = first as Throwable
                        // A failure of the cleanup itself is thrown here and replaces the saved
                        // throwable. Otherwise the throwable kept in first is rethrown.
                        ResultChecks.throwOnFailure(result)
                        throw saved
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Set once the 'Could not undo' toast has been shown. It selects label 6 instead
                // of 4 for the cleanup step, and both labels end with Unit.
                var undoFailed = false
                try {
                    // Resuming after a suspended 'Could not undo' toast: only the toast's result
                    // is checked, and the failure path goes on to cleanup.
                    if (label == 5) {
                        ResultChecks.throwOnFailure(result)
                        undoFailed = true
                    } else {
                        try {
                            if (label == 0) {
                                val last: String? = svc.lastEventText
                                // With no stored text, the node is processed with fourth. Label 1
                                // then plays haptic 17 and shows 'Nothing to undo'.
                                if (last == null) {
                                    first = null
                                    label = 1
                                    if (svc.commandRunner.process(third as AccessibilityNodeInfo, fourth as String, this) === suspended) {
                                        return suspended
                                    }
                                } else {
                                    // The texts swap: fourth is stored and the previously stored
                                    // text is processed. For example, with lastEventText "abc" and
                                    // fourth "xyz", "abc" is processed and "xyz" is kept for next
                                    // time. Label 3 then plays haptic 16.
                                    svc.lastEventText = fourth as String
                                    first = null
                                    label = 3
                                    if (svc.commandRunner.process(third as AccessibilityNodeInfo, last, this) === suspended) {
                                        return suspended
                                    }
                                }
                            } else {
                                // On resume at label 1, 2 or 3, the result is checked, and label
                                // then decides which follow-up still has to run. Label 2 runs
                                // neither.
                                ResultChecks.throwOnFailure(result)
                            }
                            if (label == 1) {
                                AssistantService.performHapticFeedback(svc, 17)
                                first = null
                                label = 2
                                if (svc.toastManager.show("Nothing to undo", this) === suspended) {
                                    return suspended
                                }
                            } else if (label == 3) {
                                AssistantService.performHapticFeedback(svc, 16)
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown before the Exception handler, so a
                            // cancelled undo does not show 'Could not undo'. It still reaches the
                            // outer Throwable handler and its cleanup.
                            throw e
                        } catch (e: Exception) {
                            // Any other exception from processing or from the first toast shows
                            // 'Could not undo'. If this toast throws in turn, the outer handler
                            // cleans up and rethrows.
                            first = null
                            label = 5
                            if (svc.toastManager.show("Could not undo", this) === suspended) {
                                return suspended
                            }
                            undoFailed = true
                        }
                    }
                } catch (e: Throwable) {
                    // Cleanup runs on the main dispatcher under NonCancellable, so it still
                    // runs when this coroutine is cancelled. The throwable is kept in first and
                    // rethrown at label 7 once cleanup resumes.
                    val cleanupContext = NonCancellable + Dispatchers.Main
                    first = e
                    label = 7
                    // When cleanup completes without suspending, the throwable is rethrown
                    // directly here instead of through label 7.
                    if (CoroutineSupport.withContextOf(cleanupContext, ServiceCleanupBlock(svc, null, 0), this) !== suspended) {
                        throw e
                    }
                    return suspended
                }
                // On the normal path, cleanup uses the same NonCancellable main-dispatcher context
                // as on the throw path.
                val cleanupContext = NonCancellable + Dispatchers.Main
                first = null
                label = if (undoFailed) 6 else 4
                if (CoroutineSupport.withContextOf(cleanupContext, ServiceCleanupBlock(svc, null, 0), this) === suspended) {
                    return suspended
                }
                return unit
            }
            3 -> {
                // Intent launch that runs IntentLaunchBlock on the main dispatcher, then confirms
                // with haptic 16 and a toast. SecurityException and other exceptions each get
                // their own toast. ServiceCleanupBlock(svc, 1) and then cancelCommandJob follow on
                // every exit.
                val svc = second as AssistantService
                when (label) {
                    0 -> ResultChecks.throwOnFailure(result)
                    1, 2, 4, 6 -> {}
                    // These labels are the cleanup resumptions for outcomes 0, 1 and 2, and each
                    // one cancels the command job before returning.
                    3, 5, 7 -> {
                        ResultChecks.throwOnFailure(result)
                        AssistantService.cancelCommandJob(svc)
                        return unit
                    }
                    8 -> {
                        val saved = first as Throwable
                        ResultChecks.throwOnFailure(result)
                        // The command job is cancelled before the saved throwable is rethrown, so
                        // it does not outlive a failed launch.
                        AssistantService.cancelCommandJob(svc)
                        throw saved
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // 0: launched, 1: permission denied, 2: launch failed
                var outcome = 0
                try {
                    when (label) {
                        4 -> {
                            // Resumed after the permission toast suspended, so the block continues
                            // as outcome 1.
                            ResultChecks.throwOnFailure(result)
                            outcome = 1
                        }
                        6 -> {
                            ResultChecks.throwOnFailure(result)
                            // Resumed after the failure toast suspended, so the block continues as
                            // outcome 2.
                            outcome = 2
                        }
                        else -> {
                            try {
                                if (label == 0) {
                                    val launch = IntentLaunchBlock(svc, third, fourth, null, 2)
                                    label = 1
                                    if (CoroutineSupport.withContextOf(Dispatchers.Main, launch, this) === suspended) {
                                        return suspended
                                    }
                                } else {
                                    ResultChecks.throwOnFailure(result)
                                }
                                // Reached both right after a launch that did not suspend and on
                                // resume at label 1. At label 2 the success toast has already been
                                // shown, so nothing more runs here.
                                if (label == 1) {
                                    AssistantService.performHapticFeedback(svc, 16)
                                    label = 2
                                    if (svc.toastManager.show("Launched intent", this) === suspended) {
                                        return suspended
                                    }
                                }
                            } catch (e: CancellationException) {
                                // Cancellation skips both error toasts and goes straight to the
                                // outer cleanup handler.
                                throw e
                            } catch (e: SecurityException) {
                                // A SecurityException is not logged. It only shows a toast that
                                // points to the phone permission setting.
                                first = null
                                label = 4
                                if (svc.toastManager.show("Phone permission denied. Go to Settings → Apps → Rite → Permissions → Phone → Allow", this) === suspended) {
                                    return suspended
                                }
                                outcome = 1
                            } catch (e: Exception) {
                                // Other exceptions are logged under the 'Rite' tag and their
                                // message is shown. A null message prints as "null" in both
                                // places.
                                Log.e("Rite", "Intent launch failed: ${e.message}")
                                val toastManager = svc.toastManager
                                val message = "Could not launch: ${e.message}"
                                first = null
                                label = 6
                                if (toastManager.show(message, this) === suspended) {
                                    return suspended
                                }
                                outcome = 2
                            }
                        }
                    }
                } catch (e: Throwable) {
                    val cleanupContext = NonCancellable + Dispatchers.Main
                    first = e
                    label = 8
                    // When cleanup did not suspend, the command job is cancelled and the throwable
                    // rethrown here, just as label 8 does after a suspended cleanup.
                    if (CoroutineSupport.withContextOf(cleanupContext, ServiceCleanupBlock(svc, null, 1), this) !== suspended) {
                        AssistantService.cancelCommandJob(svc)
                        throw e
                    }
                    return suspended
                }
                val cleanupContext = NonCancellable + Dispatchers.Main
                if (outcome != 0) {
                    first = null
                }
                // Outcome 1 maps to label 5, outcome 2 to label 7 and outcome 0 to label 3. All
                // three resume to the same cancelCommandJob and Unit.
                label = when (outcome) {
                    1 -> 5
                    2 -> 7
                    else -> 3
                }
                if (CoroutineSupport.withContextOf(cleanupContext, ServiceCleanupBlock(svc, null, 1), this) === suspended) {
                    return suspended
                }
                // Cleanup finished without suspending, so the block ends the same way as the label
                // 3, 5 and 7 resumptions.
                AssistantService.cancelCommandJob(svc)
                return unit
            }
            4 -> {
                // Scroll capture that converts the Rect in third to RectBounds and passes it, with
                // the session in second, to the capture of the handler in first. The returned
                // bounds are turned back into a Rect and given to the Consumer in fourth.
                val captured: Any?
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val inputBounds = third as Rect
                        // A new RectBounds is built from the four edges, so the capture never
                        // receives the caller's Rect object itself.
                        val bounds = RectBounds(inputBounds.left, inputBounds.top, inputBounds.right, inputBounds.bottom)
                        label = 1
                        captured = ScrollCaptureHandler.capture(first as ScrollCaptureHandler, second as ScrollCaptureSession, bounds, this)
                        if (captured === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        ResultChecks.throwOnFailure(result)
                        // On resume, the captured bounds arrive as result rather than as a return
                        // value.
                        captured = result
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                (fourth as Consumer<Any?>).accept(RectMapper.toRect(captured as RectBounds))
                return unit
            }
            5 -> {
                // Gesture run that marks the controller running and executes NestedBlock under the
                // controller's mutex at default priority. On every exit it clears isRunning,
                // closes the signal and clears isPending, in that order.
                val controller = second as GestureController
                val signal = controller.signal
                var job: Job? = null
                if (label == 0) {
                    ResultChecks.throwOnFailure(result)
                    // The calling scope's job is read only at label 0 and passed into NestedBlock.
                    // A resume at label 1 does not need it.
                    job = (first as CoroutineScope).coroutineContext.job
                } else if (label != 1) {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
                try {
                    if (label == 0) {
                        controller.isRunning = true
                        val mutex = controller.mutex
                        val block = NestedBlock(third, controller, fourth, job, null, 2)
                        label = 1
                        if (mutex.mutate(MutationPriority.Default, block, this) === suspended) {
                            return suspended
                        }
                    } else {
                        ResultChecks.throwOnFailure(result)
                    }
                    // drain runs only after the mutated block finishes without throwing. A throw
                    // skips it and goes straight to the catch.
                    signal.drain()
                } catch (e: Throwable) {
                    // only a cancellation is passed on as the close cause
                    controller.isRunning = false
                    signal.close(e as? CancellationException)
                    controller.isPending = false
                    throw e
                }
                // The normal exit mirrors the catch path but closes the signal with no cause.
                controller.isRunning = false
                signal.close(null)
                controller.isPending = false
                return unit
            }
            6 -> {
                // Handles one share command held in first. Ordinal 0 collects upstream into the
                // state stream, ordinal 1 does nothing, and ordinal 2 tries to write the value
                // from fourth.
                val stateFlow = third as MutableValueStream
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val ordinal = (first as ShareCommand).ordinal
                        if (ordinal == 0) {
                            val upstream = second as ValueStream
                            label = 1
                            if (upstream.collectInto(stateFlow, this) === suspended) {
                                return suspended
                            }
                        } else if (ordinal != 1) {
                            if (ordinal != 2) {
                                // Any other ordinal is rejected through noWhenBranchMatched, and
                                // the block returns null.
                                Failures.noWhenBranchMatched()
                                return null
                            }
                            val initial = fourth as Float?
                            if (initial === CoroutineSupport.NO_VALUE) {
                                throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                            }
                            // The write happens only while the state holds null. If it already
                            // holds a value, compareAndSet fails and that value stays.
                            stateFlow.compareAndSet(null, initial)
                        }
                    }
                    1 -> ResultChecks.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return unit
            }
            7 -> {
                // Starts sharing upstream into stateFlow according to the ShareStart in first.
                // EAGER collects at once, LAZY waits on the subscriber count and then collects,
                // and any other start turns subscriber counts into commands handled by case 6
                // blocks.
                val upstream = second as ValueStream
                val stateFlow = third as MutableValueStream
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val started = first as ShareStart
                        if (started === ShareStarts.EAGER) {
                            // Label 1 is the EAGER resumption, and it returns as soon as
                            // collection ends.
                            label = 1
                            if (upstream.collectInto(stateFlow, this) === suspended) {
                                return suspended
                            }
                            return unit
                        }
                        if (started !== ShareStarts.LAZY) {
                            // Commands are built by StartCommandBlock from the subscriber count
                            // stream, pass through CommandFilterBlock, and then through
                            // distinctValues twice.
                            val subscribers = stateFlow.subscriberCount()
                            val startBlock = StartCommandBlock(started, null)
                            val commands = ChannelStream(startBlock, subscribers, EmptyContext.INSTANCE, -2, OverflowPolicy.SUSPEND)
                            val filter = CommandFilterBlock(2, null, 1)
                            val distinctCommands = StreamOps.distinctValues(StreamOps.distinctValues(TransformedStream(commands, 7, filter)))
                            // first is left null here, because create for case 6 places each
                            // received command into first.
                            val onCommand = AssistantCommandCoroutine(upstream, stateFlow, fourth, null, 6)
                            // Label 4 resumes when the command collection ends and returns Unit.
                            label = 4
                            val collectBlock = CommandCollectBlock(onCommand, null)
                            val collected = ChannelStream(collectBlock, distinctCommands, EmptyContext.INSTANCE, -2, OverflowPolicy.SUSPEND)
                                .fuse(EmptyContext.INSTANCE, 0, OverflowPolicy.SUSPEND)
                                .collectInto(NoOpCollector.INSTANCE, this)
                            if (collected === suspended) {
                                return suspended
                            }
                            return unit
                        }
                        // wait for the first subscriber, then collect
                        val subscribers = stateFlow.subscriberCount()
                        val condition = SubscriberCountBlock(2, null)
                        label = 2
                        if (StreamOps.awaitFirst(subscribers, condition, this) === suspended) {
                            return suspended
                        }
                    }
                    1, 3, 4 -> {
                        ResultChecks.throwOnFailure(result)
                        return unit
                    }
                    2 -> ResultChecks.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // Reached only for LAZY, either directly or on resume at label 2. Label 3 ends the
                // block once collection finishes.
                label = 3
                if (upstream.collectInto(stateFlow, this) === suspended) {
                    return suspended
                }
                return unit
            }
            8 -> {
                // Frame loop in which a FloatBox scale, starting at 1f, is shared with each
                // FrameBlock. Whenever a frame leaves the scale at exactly 0f, the loop waits for
                // awaitFirst on a stream built from the scope before it requests the next frame.
                val scope: CoroutineScope
                val scale: FloatBox
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        scope = first as CoroutineScope
                        scale = FloatBox()
                        scale.value = 1.0f
                    }
                    1 -> {
                        // scope and scale are restored from first and second, since locals do not
                        // survive the method returning on suspension.
                        scale = second as FloatBox
                        scope = first as CoroutineScope
                        ResultChecks.throwOnFailure(result)
                        // The 0f check is repeated here because a resumed frame skips the check
                        // inside the loop and the loop starts a new frame straight away.
                        if (scale.value == 0.0f) {
                            val probe = ScopeProbeBlock(12, scope)
                            val builder = StreamBuilderBlock(probe, null)
                            val stream = WrappedStream(18, builder)
                            val condition = ConditionBlock(2, null)
                            first = scope
                            second = scale
                            label = 2
                            if (StreamOps.awaitFirst(stream, condition, this) === suspended) {
                                return suspended
                            }
                        }
                    }
                    2 -> {
                        scale = second as FloatBox
                        scope = first as CoroutineScope
                        ResultChecks.throwOnFailure(result)
                    }
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                // runs frame after frame until cancelled
                while (true) {
                    val frame = FrameBlock(third, fourth, scale, scope, 3)
                    first = scope
                    second = scale
                    label = 1
                    // A context that carries FRAME_POLICY is rejected through rejectContext before
                    // any frame is requested.
                    if (currentContext().get(ContextKeys.FRAME_POLICY) != null) {
                        Failures.rejectContext()
                        return null
                    }
                    // A frame that completes without suspending goes straight to the scale check
                    // below. Otherwise the resume at label 1 runs that check.
                    if (FrameClocks.clockOf(currentContext()).withFrame(frame, this) === suspended) {
                        return suspended
                    }
                    if (scale.value == 0.0f) {
                        val probe = ScopeProbeBlock(12, scope)
                        val builder = StreamBuilderBlock(probe, null)
                        val stream = WrappedStream(18, builder)
                        val condition = ConditionBlock(2, null)
                        first = scope
                        second = scale
                        label = 2
                        if (StreamOps.awaitFirst(stream, condition, this) === suspended) {
                            return suspended
                        }
                    }
                }
            }
            9 -> {
                val lock: LockHandle
                // Label 2 means the guarded action finished after suspending. A failure unlocks
                // before rethrowing, and success falls through to the final unlock.
                if (label == 2) {
                    lock = first as LockHandle
                    try {
                        ResultChecks.throwOnFailure(result)
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                } else {
                    val action: Callable2
                    if (label == 0) {
                        ResultChecks.throwOnFailure(result)
                        // Runs the action in fourth while holding the lock in third: take the
                        // lock, run GuardedBlock through runScoped, then unlock. Lock and action
                        // are kept in first and second across the lock wait.
                        lock = third as LockHandle
                        action = fourth as Callable2
                        first = lock
                        second = action
                        label = 1
                        if (lock.lock(this) === suspended) {
                            return suspended
                        }
                    } else if (label == 1) {
                        action = second as Callable2
                        lock = first as LockHandle
                        // A failure reported for the lock wait is rethrown here, before the try
                        // that unlocks.
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    var outcome: Any? = null
                    try {
                        val guarded = GuardedBlock(action, null, 22)
                        first = lock
                        // second is cleared once the action is wrapped, because only the lock is
                        // needed after label 2.
                        second = null
                        label = 2
                        outcome = ScopeBuilders.runScoped(guarded, this)
                    } catch (e: Throwable) {
                        lock.unlock(null)
                        throw e
                    }
                    // When the guarded block suspends, the unlock is left to the resume at label
                    // 2.
                    if (outcome === suspended) {
                        return suspended
                    }
                }
                lock.unlock(null)
                return unit
            }
            10 -> {
                when (label) {
                    0 -> {
                        ResultChecks.throwOnFailure(result)
                        val dispatcher = Dispatchers.Main.immediate
                        val block = MainTaskBlock(second, third, first, fourth, null, 3)
                        label = 1
                        if (CoroutineSupport.withContextOf(dispatcher, block, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> ResultChecks.throwOnFailure(result)
                    else -> {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                }
                return unit
            }
            else -> {
                // Holds the current task in the AtomicReference third. A new task, built from the
                // scope's job and the value second computes from the scope, replaces the old one,
                // and the old job is cancelled and joined before the action in fourth runs on the
                // new value.
                val current = third as AtomicReference<Any?>
                val task: ActiveTask
                var outcome: Any? = null
                if (label == 2) {
                    task = first as ActiveTask
                    try {
                        ResultChecks.throwOnFailure(result)
                        outcome = result
                    } catch (e: Throwable) {
                        // The loop ends when the swap to null succeeds or when another task has
                        // already taken the slot, which is then left alone. For example, if task B
                        // replaced A while A's action ran, get() returns B and A leaves B in
                        // place.
                        while (!current.compareAndSet(task, null) && current.get() === task) {
                        }
                        throw e
                    }
                } else {
                    if (label == 0) {
                        ResultChecks.throwOnFailure(result)
                        val scope = first as CoroutineScope
                        val job = scope.coroutineContext.job
                        // second runs before the task is published, so the task's value already
                        // exists when it becomes visible in current.
                        val value = (second as Callable1).call(scope)
                        task = ActiveTask(job, value)
                        // replace the running task and wait for the old one to finish
                        val previous = current.getAndSet(task) as ActiveTask?
                        if (previous != null) {
                            val previousJob = previous.job
                            first = task
                            label = 1
                            // The previous job is cancelled and then joined, so it has completed
                            // before this task's action starts. If join suspends, label 1 resumes
                            // with the task restored from first.
                            previousJob.cancel(null)
                            if (previousJob.join(this) === suspended) {
                                return suspended
                            }
                        }
                    } else if (label == 1) {
                        task = first as ActiveTask
                        ResultChecks.throwOnFailure(result)
                    } else {
                        Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        val action = fourth as Callable2
                        val value = task.value
                        first = task
                        label = 2
                        // The action's result becomes the block's result and is returned after the
                        // slot is cleared. A resume at label 2 reads it from result.
                        outcome = action.call(value, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (e: Throwable) {
                        while (!current.compareAndSet(task, null) && current.get() === task) {
                        }
                        throw e
                    }
                }
                // clear the slot only if it still holds this task
                while (!current.compareAndSet(task, null) && current.get() === task) {
                }
                // The block returns the action's result, not Unit.
                return outcome
            }
        }
    }
}
