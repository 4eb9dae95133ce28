/*
 * Draw callback that builds a painter through painter.createPainter(isTinted, true) on each call.
 * It hands that painter, the unpacked size and half of scope.toPx(4f) to NodeApplier.drawPainter.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class PainterDrawLambda extends Lambda implements Function2 {
    public final PainterSource painter;
    public final boolean isTinted;

    public PainterDrawLambda(PainterSource painter, boolean isTinted) {
        super(2);
        this.painter = painter;
        this.isTinted = isTinted;
    }

    @Override
    public final Object invoke(Object drawScope, Object sizeValue) {
        iw scope = (iw) drawScope;
        long size = ((tl0) sizeValue).packedValue;
        h51 alignment = h51.CENTER;
        NodeApplier.drawPainter(scope, painter.createPainter(isTinted, true), scope.toPx(4f) / 2f, size, 120);
        return Unit.INSTANCE;
    }
}
