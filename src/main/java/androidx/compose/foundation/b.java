/*
 * Three-argument lambda (arity 3 passed to super) for a.c. It reads the indication from the
 * composer through d.a and returns the same three-way click element choice as a.b. The result
 * carries the stored enabled flag e, label f and onClick g, with a null role.
 */
package androidx.compose.foundation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.hj0;
import unnamed.ii0;
import unnamed.jh0;
import unnamed.li0;
import unnamed.on;
import unnamed.r20;
import unnamed.r60;
import unnamed.tn;
import unnamed.v60;

public final class b extends Lambda<Object> implements r20 {
    public final boolean e;
    public final String f;
    public final Function0 g;

    public b(boolean z, String str, Function0 onClick) {
        super(3);
        this.e = z;
        this.f = str;
        this.g = onClick;
    }

    @Override
    public final Object c(Object obj, Object obj2, Object obj3) {
        li0 modifier = (li0) obj;
        tn composer = (tn) obj2;
        ((Number) obj3).intValue();
        composer.T(-756081143);
        r60 indication = (r60) composer.k(d.a);
        boolean isNodeFactory = indication instanceof v60;
        hj0 interactionSource;
        // A v60 indication needs no hj0, so null is passed as the source. Otherwise the value from
        // composer.J is used, and a new hj0 replaces it only when J returned on.a. That new hj0
        // goes to composer.c0, so later calls reuse it.
        if (isNodeFactory) {
            composer.T(617140216);
            composer.q(false);
            interactionSource = null;
        } else {
            composer.T(617248189);
            Object remembered = composer.J();
            if (remembered == on.a) {
                remembered = new hj0();
                composer.c0(remembered);
            }
            interactionSource = (hj0) remembered;
            composer.q(false);
        }
        li0 result;
        if (isNodeFactory) {
            result = new ClickableElement(interactionSource, (v60) indication, this.e, this.f, null, this.g);
        } else if (indication == null) {
            result = new ClickableElement(interactionSource, null, this.e, this.f, null, this.g);
        } else {
            ii0 companion = ii0.a;
            // On this path interactionSource was set in the non-v60 branch above, so d.a receives
            // the same hj0 that ClickableElement gets.
            if (interactionSource != null) {
                result = d.a(companion, interactionSource, indication).e(new ClickableElement(interactionSource, null, this.e, this.f, null, this.g));
            } else {
                result = jh0.k(companion, new c(indication, this.e, this.f, null, this.g));
            }
        }
        // Matches the first T call made on entry, and must run before returning on every path.
        composer.q(false);
        return result;
    }
}
