/*
 * Two-way composable closure: the constructor chosen sets branch, and invoke uses it to decide how
 * the stored info, child and configuration are cast back and rendered. Branch 0 forwards them to
 * Renderer.render with ContextKeys.key(1). Branch 1 reads the CONFIG local's colors and wraps the
 * child in a surface through pf0.surface.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ComposableLambda extends Lambda implements Function2 {
    /**
     * Set to 0 by the first constructor and 1 by the second; invoke runs the second body for any
     * value other than 0.
     */
    public final int branch;
    public final Object info;
    public final Object child;
    public final long configuration;

    public ComposableLambda(ContentSource info, SizedModifier child, long configuration, int marker) {
        super(2);
        this.branch = 0;
        this.info = info;
        this.child = child;
        this.configuration = configuration;
    }

    public ComposableLambda(long configuration, ComposableSource info, Content child) {
        super(2);
        this.branch = 1;
        this.configuration = configuration;
        this.info = info;
        this.child = child;
    }

    @Override
    public final Object invoke(Object args, Object flags) {
        switch (branch) {
            case 0: {
                tn composer = (tn) args;
                ((Number) flags).intValue();
                int id = ContextKeys.key(1);
                Renderer.render((ContentSource) this.info, (SizedModifier) this.child, this.configuration, composer, id);
                return Unit.INSTANCE;
            }
            default: {
                tn composer = (tn) args;
                // Skips only when the low two bits of flags equal 2 and the composer allows
                // skipping; for example, flags 6 (binary 110) masks to 2.
                if ((((Number) flags).intValue() & 3) == 2 && composer.isSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    LocalConfig config = (LocalConfig) composer.consume(Locals.CONFIG);
                    TextStyle scheme = config.colors;
                    LambdaWrapper wrapped = new LambdaWrapper((ComposableSource) info, 2, (Content) child);
                    Content contentSlot = CompositionGuard.composableLambda(1327513942, wrapped, composer);
                    pf0.surface(configuration, scheme, contentSlot, composer, 384);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
