/*
 * Invoking it runs one of three input or state jobs, picked by kind. Kind 0 runs a ContentStateJob
 * through CoroutineHelpers.runInScope. Kind 1 passes a ContentStateHandler to
 * InputHelpers.handleInput. Any other kind builds a GestureHandler from callbacks and actions
 * bound to the same state.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class ContentLoadCoroutine(
    val service: InputHost,
    val state: ContentState,
    val kind: Int
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The scope argument is never read; kind alone selects the branch.
        when (kind) {
            0 -> CoroutineHelpers.runInScope(ContentStateJob(service, state))
            1 -> {
                InputHelpers.handleInput(service, ContentStateHandler(state))
            }
            else -> {
                val stateCallback = StateCallback(state, 0)
                val firstAction = StateAction(state, 0)
                val secondAction = StateAction(state, 1)
                val indexedAction = IndexedAction(9, state)
                val defaultValue = GestureDefaults.value
                val callbackWrapper = CallbackWrapper(1, stateCallback)
                val actionWrapper = ActionWrapper(12, firstAction)
                val mode = GestureMode.instance
                val holder = LongHolder()
                InputHelpers.handleInput(
                    service,
                    GestureHandler(mode, holder, null, callbackWrapper, indexedAction, secondAction, actionWrapper)
                )
            }
        }
    }
}
