/*
 * Converts between packed two-dimensional offsets and single-axis scroll deltas for one scrollable
 * axis. Offsets are Longs, read and built through OffsetMath and OffsetFactory. reverseDirection
 * flips signs on both sides of a consume call. runFling and scroll both go through target.scroll
 * with a wrapped block. performScroll chains a parent's pre-scroll, this axis's own consume and
 * the parent's post-scroll.
 */
package unnamed

class ScrollableState(
    var target: ScrollTarget,
    var effect: ScrollEffect,
    var fling: FlingHandler,
    var orientation: ScrollAxis,
    var reverseDirection: Boolean,
    var dispatcher: NodeHolder
) {

    var source: Int = 1
    var outerScope: ScrollConsumer = androidx.compose.foundation.gestures.a.a
    val nestedScope: NestedScope = NestedScope(this)
    val overscrollAction: ScrollAction = ScrollAction(1, this)

    /**
     * FlingStep receives the holder, so the returned velocity is the holder's value after scroll
     * finishes, not necessarily the input.
     */
    suspend fun runFling(velocity: Long): VelocityValue {
        val result = LongHolder()
        result.value = velocity
        scroll(ScrollPriority.Default, FlingStep(this, result, velocity))
        return VelocityValue(result.value)
    }

    fun reversedDelta(value: Float): Float {
        return if (reverseDirection) value * -1.0f else value
    }

    fun reversedOffset(offset: Long): Long {
        if (reverseDirection) {
            return OffsetMath.times(offset, -1.0f)
        }
        return offset
    }

    suspend fun scroll(priority: ScrollPriority, block: suspend (Any?) -> Any?) {
        target.scroll(priority, ScrollBlock(this, block, 19))
    }

    /**
     * Any orientation other than Horizontal reads the y component.
     */
    fun axisValue(offset: Long): Float {
        if (orientation == ScrollAxis.Horizontal) {
            return OffsetMath.x(offset)
        }
        return OffsetMath.y(offset)
    }

    fun toAxisOffset(value: Float): Long {
        // Zero skips building an offset. For example, horizontal 5f gives (5, 0), and vertical 5f
        // gives (0, 5).
        if (value == 0.0f) {
            return 0L
        }
        if (orientation == ScrollAxis.Horizontal) {
            return OffsetFactory.of(value, 0.0f)
        }
        return OffsetFactory.of(0.0f, value)
    }

    companion object {

        /** Lets the parent node consume before and after this logic scrolls, and returns the total consumed. */
        @JvmStatic
        fun performScroll(logic: ScrollableState, scope: ScrollConsumer, delta: Long, source: Int): Long {
            val node = logic.dispatcher.node as ScrollNode?
            val parent: ScrollNode? = if (node != null && node.isAttached) NodeTree.parentOf(node) as ScrollNode? else null
            val preConsumed = if (parent != null) parent.onPreScroll(delta, source) else 0L
            val available = OffsetMath.minus(delta, preConsumed)
            // keep only the delta along the scroll orientation
            val consumed = logic.reversedOffset(
                logic.toAxisOffset(
                    scope.consume(
                        logic.axisValue(
                            logic.reversedOffset(
                                OffsetMath.copy(available, 0.0f, if (logic.orientation == ScrollAxis.Horizontal) 1 else 2)
                            )
                        )
                    )
                )
            )
            val remaining = OffsetMath.minus(available, consumed)
            // The node is looked up again after consuming instead of reusing the earlier
            // reference.
            val postNode = logic.dispatcher.node as ScrollNode?
            val postParent: ScrollNode? = if (postNode != null && postNode.isAttached) NodeTree.parentOf(postNode) as ScrollNode? else null
            val postConsumed = if (postParent != null) postParent.onPostScroll(consumed, remaining, source) else 0L
            // Example: pre (0,2), own (0,5) and post (0,1) sum to a total of (0,8).
            return OffsetMath.plus(OffsetMath.plus(preConsumed, consumed), postConsumed)
        }
    }
}
