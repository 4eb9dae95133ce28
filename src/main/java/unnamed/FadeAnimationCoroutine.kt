/*
 * Animates one animatable of an AssistantView to a fixed target picked by kind. Kinds 0 to 2 raise
 * alpha, primary progress or secondary progress to 1. Any other kind fades alpha back to 0 over
 * 150 ms.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class FadeAnimationCoroutine(
    val animatables: AssistantView,
    val kind: Int
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> animatables.alpha.animateTo(1.0f, AnimationSpecs.tween(durationMillis = 75, easing = Easings.accent))
            1 -> animatables.primaryProgress.animateTo(1.0f, AnimationSpecs.tween(durationMillis = 225, easing = Easings.standard))
            2 -> animatables.secondaryProgress.animateTo(1.0f, AnimationSpecs.tween(durationMillis = 225, easing = Easings.accent))
            else -> animatables.alpha.animateTo(0.0f, AnimationSpecs.tween(durationMillis = 150, easing = Easings.accent))
        }
    }
}
