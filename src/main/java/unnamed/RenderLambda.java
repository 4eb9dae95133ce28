/*
 * Composable closure that captures content, state, leading and trailing slots, a shape and five
 * long values. On each invocation it forwards them unchanged, with the composer and
 * ContextKeys.key(7), to RenderHelper.render.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class RenderLambda extends Lambda implements Function2 {
    public final Content scope;
    public final SizedModifier state;
    public final Function2 leadingContent;
    public final Function2 trailingContent;
    public final f41 shape;
    public final long startOffset;
    public final long endOffset;
    public final long duration;
    public final long padding;
    public final long elevation;

    public RenderLambda(Content scope, SizedModifier state, Function2 leadingContent, Function2 trailingContent,
                        f41 shape, long startOffset, long endOffset, long duration, long padding, long elevation, int flags) {
        super(2);
        this.scope = scope;
        this.state = state;
        this.leadingContent = leadingContent;
        this.trailingContent = trailingContent;
        this.shape = shape;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.duration = duration;
        this.padding = padding;
        this.elevation = elevation;
    }

    @Override
    public final Object invoke(Object composer, Object changed) {
        // A composer argument that is not a tn fails here with ClassCastException before anything
        // renders.
        tn c = (tn) composer;
        ((Number) changed).intValue();
        // The argument order mirrors the constructor's parameter order, so adding or reordering a
        // captured value needs the same change here and in RenderHelper.render's signature.
        RenderHelper.render(scope, state, leadingContent, trailingContent, shape, startOffset, endOffset, duration, padding, elevation, c, ContextKeys.key(7));
        return Unit.INSTANCE;
    }
}
