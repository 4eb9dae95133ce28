/*
 * Holds a static d81 built from eo.t, which b reads through composer.k. Also provides a helper
 * that attaches an indication to a modifier.
 */
package androidx.compose.foundation;

import unnamed.d81;
import unnamed.eo;
import unnamed.ga;
import unnamed.hj0;
import unnamed.jh0;
import unnamed.li0;
import unnamed.r60;
import unnamed.v60;

public abstract class d {
    public static final d81 a;

    static {
        eo defaultFactory = eo.t;
        a = new d81(defaultFactory);
    }

    public static final li0 a(li0 modifier, hj0 interactionSource, r60 indication) {
        // A null indication leaves the modifier unchanged. A v60 indication becomes an
        // IndicationModifierElement, and any other goes through ga.
        if (indication == null) {
            return modifier;
        }
        if (indication instanceof v60) {
            return modifier.e(new IndicationModifierElement(interactionSource, (v60) indication));
        }
        return jh0.k(modifier, new ga(indication, 3, interactionSource));
    }
}
