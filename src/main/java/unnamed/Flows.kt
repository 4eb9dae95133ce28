/*
 * Wraps kotlinx.coroutines.flow operators as classes and objects that the hand-written sharing
 * code constructs. A subscriber count becomes a START or STOP command, and leading commands are
 * dropped until the first START. transformLatest restarts its block on each new value. Most
 * classes delegate Flow to an operator chain that is built once in their constructor.
 */
@file:OptIn(ExperimentalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.SharingCommand
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.transformLatest
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// kotlinx.coroutines.flow under the names ACC (stateIn's sharing, snapshotFlow) and CLC give it.

typealias ShareCommand = SharingCommand
typealias ShareStart = SharingStarted
typealias OverflowPolicy = BufferOverflow

object ShareStarts {
    /**
     * Eagerly starts sharing at once; Lazily starts on the first subscriber and never stops.
     */
    val EAGER get() = SharingStarted.Eagerly
    val LAZY get() = SharingStarted.Lazily
}

object EmptyContext {
    val INSTANCE: CoroutineContext get() = EmptyCoroutineContext
}

/** WhileSubscribed()'s command for a subscriber count: START while anyone subscribes, else STOP. */
class StartCommandBlock(started: ShareStart, completion: CoroutineContinuation?) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    /**
     * The count must be an Int or the cast throws. For example, 0 emits STOP and 2 emits START.
     */
    override suspend fun invoke(out: FlowCollector<Any?>, count: Any?) = out.emit(if (count as Int > 0) SharingCommand.START else SharingCommand.STOP)
}

/** ChannelFlowTransformLatest: [block] runs on each value of [flow], cancelling its run on the previous one. */
class ChannelStream(block: suspend (FlowCollector<Any?>, Any?) -> Unit, flow: ValueStream, context: CoroutineContext, capacity: Int, overflow: OverflowPolicy) :
    ValueStream by flow.transformLatest(block).buffer(capacity, overflow).flowOn(context) {
    /**
     * Adds one more buffer and context switch on top of the chain already built in the
     * constructor; this object itself is not changed.
     */
    fun fuse(context: CoroutineContext, capacity: Int, overflow: OverflowPolicy): ValueStream = buffer(capacity, overflow).flowOn(context)
}

/** dropWhile's predicate { it != START }. */
class CommandFilterBlock(arity: Int, completion: CoroutineContinuation?, kind: Int) : suspend (Any?) -> Boolean {
    /**
     * Under dropWhile this drops the STOP commands before the first START; every command after
     * that passes, later STOPs included.
     */
    override suspend fun invoke(command: Any?) = command != SharingCommand.START
}

/** The flow dropWhile makes. */
class TransformedStream(flow: ValueStream, kind: Int, predicate: suspend (Any?) -> Boolean) : ValueStream by flow.dropWhile(predicate)

/** collectLatest's block: runs the hand-written [action] on the value. */
class CommandCollectBlock(private val action: (Any?, Any?) -> Any?, completion: CoroutineContinuation?) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    /**
     * runBlock hands the value and a continuation to the action, and the action's result is
     * emitted downstream.
     */
    override suspend fun invoke(out: FlowCollector<Any?>, value: Any?) = out.emit(runBlock(action, value))
}

/** first { it > 0 } on a subscriber count. */
class SubscriberCountBlock(arity: Int, completion: CoroutineContinuation?) : suspend (Any?) -> Boolean {
    /**
     * Used with first, this suspends until the count is at least 1. A non-Int count throws
     * ClassCastException.
     */
    override suspend fun invoke(count: Any?) = count as Int > 0
}

/** kotlinx's NopCollector. */
object NoOpCollector : FlowCollector<Any?> {
    val INSTANCE get() = this
    /**
     * Discards every value, so collecting into it only drives the upstream flow.
     */
    override suspend fun emit(value: Any?) {}
}

/** flow { block } */
class WrappedStream(kind: Int, block: suspend (FlowCollector<Any?>) -> Unit) : ValueStream by flow(block)

object StreamOps {
    /**
     * Drops a value only when it equals the one just before it; the sequence 1, 1, 2, 1 gives 1,
     * 2, 1.
     */
    fun distinctValues(flow: ValueStream): ValueStream = flow.distinctUntilChanged()
    /**
     * kotlinx's first throws NoSuchElementException when the flow completes without any value
     * matching the predicate.
     */
    fun awaitFirst(flow: ValueStream, predicate: suspend (Any?) -> Boolean, cont: ContinuationParam) = cont.start { flow.first(predicate) }
}

object CoroutineHelpers {
    /**
     * Returns only after the block and all of its children have finished.
     */
    suspend fun runInScope(block: suspend (CoroutineScope) -> Unit) = coroutineScope(block)
}
