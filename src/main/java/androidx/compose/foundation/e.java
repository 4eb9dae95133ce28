/*
 * Lambda that builds a vertical scroll modifier for one u01. The incoming modifier is not used. A
 * ScrollSemanticsElement, the state, fo0.Vertical, true, null, the state's c field and the
 * composer go to pf0.C. A ScrollingLayoutElement for the same state is then chained after the
 * result.
 */
package androidx.compose.foundation;

import kotlin.jvm.internal.Lambda;

import unnamed.fo0;
import unnamed.li0;
import unnamed.pf0;
import unnamed.r20;
import unnamed.tn;
import unnamed.u01;

public final class e extends Lambda<Object> implements r20 {
    public final u01 e;

    public e(u01 scrollState) {
        super(3);
        this.e = scrollState;
    }

    @Override
    public final Object c(Object obj, Object obj2, Object obj3) {
        li0 modifier = (li0) obj;
        tn composer = (tn) obj2;
        ((Number) obj3).intValue();
        composer.T(1478351300);
        u01 scrollState = this.e;
        li0 result = pf0.C(new ScrollSemanticsElement(scrollState), scrollState, fo0.Vertical, true, null, scrollState.c, composer).e(new ScrollingLayoutElement(scrollState));
        composer.q(false);
        return result;
    }
}
