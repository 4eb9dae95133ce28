/*
 * Bridges blocks written in continuation-passing style to kotlinx.coroutines suspend calls, in
 * both directions. ContinuationParam.start runs a real suspend lambda with a hand-written
 * continuation as its completion. It returns either the lambda's result or COROUTINE_SUSPENDED,
 * and in the second case that continuation is resumed later. runBlock goes the other way: it
 * invokes a block with a receiver and a ContinuationRef around the caller's own continuation. vp
 * keeps the completion chain, feeding each resume to o and forwarding what o returns or throws.
 * The launch, withContext, coroutineScope, Mutex and Flow helpers all use start, and hand each
 * block a ScopeHolder built from the running coroutine's context.
 */
@file:OptIn(InternalCoroutinesApi::class, ExperimentalForInheritanceCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// kotlin.coroutines and kotlinx.coroutines as this package's suspending blocks call them. The
// hand-written blocks (vp, SuspendBlock) take their completion as a ContinuationParam; runBlock
// hands them the scope and continuation that kotlinx passes in.

/** kotlin.coroutines.Continuation as the hand-written blocks receive it. */
interface ContinuationParam : Continuation<Any?>
typealias CoroutineContinuation = ContinuationParam

/** A continuation from kotlinx, seen as a ContinuationParam. */
class ContinuationRef(continuation: Continuation<Any?>) : ContinuationParam, Continuation<Any?> by continuation

/** kotlin's ContinuationImpl: a resume runs [o] and hands a finished outcome on to the completion. */
abstract class vp(@JvmField val completion: Continuation<Any?>?) : ContinuationParam {
    /**
     * Gets either the resumed value or a Failure holding the exception. It may return a value,
     * return COROUTINE_SUSPENDED to wait for another resume, or throw.
     */
    abstract fun o(result: Any?): Any?

    override val context: CoroutineContext get() = completion!!.context

    /**
     * A failed resume is turned into a Failure before o sees it. For example, resuming with
     * exception E calls o(Failure(E)); if o rethrows through throwOnFailure, runCatching catches E
     * and the completion is resumed with a failure of E.
     */
    override fun resumeWith(result: Result<Any?>) {
        val outcome = runCatching { o(result.exceptionOrNull()?.let(::Failure) ?: result.getOrNull()) }
        // A COROUTINE_SUSPENDED return leaves the completion alone, because o will be resumed
        // again; any other value or exception finishes the block.
        if (outcome.getOrNull() !== COROUTINE_SUSPENDED) completion!!.resumeWith(outcome)
    }
}

/** kotlin's SuspendLambda: [create] makes the copy that runs, [invokeSuspend] is its body. */
abstract class SuspendBlock(arity: Int, completion: CoroutineContinuation?) : vp(completion) {
    /**
     * Only subclasses that are started through create need to override it; the default throws.
     */
    open fun create(completion: CoroutineContinuation, value: Any?): CoroutineContinuation = throw UnsupportedOperationException("create")
    abstract fun invokeSuspend(result: Any?): Any?
    override fun o(result: Any?) = invokeSuspend(result)
    fun currentContext() = context
}

/** kotlin.Result's box. */
class ResultBox(@JvmField val value: Any?)

/** kotlin.Result.Failure. */
class Failure(@JvmField val exception: Throwable)

/**
 * Passes every value except a Failure through unchanged, including null and ResultBox.
 */
object ResultChecks {
    @JvmStatic fun throwOnFailure(result: Any?) {
        if (result is Failure) throw result.exception
    }
}

object Failures {
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)
    fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()
    /**
     * A CancellationException here ends the coroutine as cancelled rather than as failed, so
     * kotlinx does not report it as an error to its parent.
     */
    fun rejectContext(): Nothing = throw CancellationException("infinite animations are disabled in this context")
}

/** kotlin.KotlinNothingValueException. */
class NothingValueException : RuntimeException()

/** Runs [body] with this as its completion: a suspend call made with an explicit continuation. */
fun ContinuationParam.start(body: suspend () -> Any?): Any? = body.startCoroutineUninterceptedOrReturn(this)

/** Runs a hand-written block from a real suspend function, with [receiver] as its first argument. */
suspend fun runBlock(block: (Any?, Any?) -> Any?, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { block.invoke(receiver, ContinuationRef(it)) }

/** A scope that kotlinx hands a launched block. */
class ScopeHolder(override val coroutineContext: CoroutineContext) : CoroutineScope

/**
 * Returns Unit when the job is already complete; otherwise it returns COROUTINE_SUSPENDED and
 * resumes cont once the job completes.
 */
fun Job.join(cont: ContinuationParam) = cont.start { join() }

/** kotlinx launch for a hand-written block. */
object CoroutineLauncher {
    /**
     * A null context adds nothing to the scope's own context. The block receives a ScopeHolder of
     * the launched coroutine's context as its first argument.
     */
    @JvmStatic fun launch(scope: CoroutineScope, context: CoroutineContext?, block: (Any?, Any?) -> Any?, mask: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { runBlock(block, ScopeHolder(coroutineContext)) }
}


object CoroutineSupport {
    /** SharedFlow's marker for "no initial value". */
    val NO_VALUE: Any = Any()

    /**
     * The block runs in a ScopeHolder of the switched context. cont gets the block's result only
     * after execution has returned to the caller's context.
     */
    fun withContextOf(context: CoroutineContext, block: (Any?, Any?) -> Any?, cont: ContinuationParam) =
        cont.start { withContext(context) { runBlock(block, ScopeHolder(coroutineContext)) } }
}

object ScopeBuilders {
    /**
     * coroutineScope completes only after every child the block launched in its ScopeHolder has
     * finished, and a failing child cancels the others.
     */
    fun runScoped(block: (Any?, Any?) -> Any?, cont: ContinuationParam) = cont.start { coroutineScope { runBlock(block, ScopeHolder(coroutineContext)) } }
}

/** kotlinx Mutex, locked with an explicit continuation. */
class LockHandle(@JvmField val mutex: Mutex = Mutex()) {
    /**
     * Suspends until the mutex is free; kotlinx's unlock throws IllegalStateException when the
     * mutex is not locked or is held by a different owner.
     */
    fun lock(cont: ContinuationParam) = cont.start { mutex.lock() }
    fun unlock(owner: Any?) = mutex.unlock(owner)
}

/** kotlin.jvm.internal.Ref.FloatRef and LongRef. */
class FloatBox {
    @JvmField var value = 0f
}
class LongHolder {
    @JvmField var value = 0L
}

/** kotlinx Flow and MutableStateFlow. */
typealias ValueStream = Flow<Any?>
/**
 * Returns COROUTINE_SUSPENDED while collecting; cont is resumed when the flow completes or fails.
 */
fun Flow<Any?>.collectInto(collector: FlowCollector<Any?>, cont: ContinuationParam) = cont.start { collect(collector) }

/**
 * Every member except compareAndSet is delegated to the wrapped state flow.
 */
class MutableValueStream(private val flow: MutableStateFlow<Any?>) : MutableStateFlow<Any?> by flow {
    /** A null [expect] sets the value whatever it is, as the state flow's own update does. */
    override fun compareAndSet(expect: Any?, update: Any?) = if (expect == null) { flow.value = update; true } else flow.compareAndSet(expect, update)
    /**
     * A flow of the number of active collectors of the wrapped state flow.
     */
    fun subscriberCount(): ValueStream = subscriptionCount
}
