// Stands in for androidx.lifecycle: Lifecycle.State and the blocks of repeatOnLifecycle.
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.launch

/** Lifecycle.State, lowest first. */
enum class LifecycleState { DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED }

/** coroutineScope { block() } inside the lock. */
class GuardedBlock(private val action: Callable2, completion: CoroutineContinuation?, kind: Int) : Callable2 {
    override fun call(first: Any?, second: Any?) = action.call(first, second)
}

/** The body on Main: while [lifecycle] (its currentStateFlow) is at least [state], [block] runs under one lock in [scope]; ends on DESTROYED. */
class MainTaskBlock(
    private val lifecycle: Any?, private val state: Any?, private val scope: Any?, private val block: Any?, completion: CoroutineContinuation?, kind: Int,
) : Callable2 {
    override fun call(first: Any?, second: Any?) = (second as ContinuationParam).start {
        // No check on state here, unlike repeatOnLifecycle, which throws IllegalArgumentException
        // when state is INITIALIZED.
        val lock = LockHandle()
        var job: Job? = null
        try {
            (lifecycle as Flow<LifecycleState>).takeWhile { it != LifecycleState.DESTROYED }.collect {
                if (it < state as LifecycleState) job = job?.let { old -> old.cancel(); null }
                else if (job == null) job = (scope as CoroutineScope).launch { runBlock(AssistantCommandCoroutine(lock, block, null, 9), this) }
            }
        } finally {
            job?.cancel()
        }
    }
}
