/*
 * Lambda that ignores the incoming modifier and builds its result from ii0.a. It obtains an hj0
 * from the composer, creating one and passing it to c0 only when J returned on.a. That hj0 goes to
 * d.a with the stored indication, and then to a chained ClickableElement whose indication is null.
 */
package androidx.compose.foundation;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import unnamed.by0;
import unnamed.hj0;
import unnamed.ii0;
import unnamed.li0;
import unnamed.on;
import unnamed.r20;
import unnamed.r60;
import unnamed.tn;

public final class c extends Lambda<Object> implements r20 {
    public final r60 e;
    public final boolean f;
    public final String g;
    public final by0 h;
    public final Function0 i;

    public c(r60 indication, boolean z, String str, by0 role, Function0 onClick) {
        super(3);
        this.e = indication;
        this.f = z;
        this.g = str;
        this.h = role;
        this.i = onClick;
    }

    @Override
    public final Object c(Object obj, Object obj2, Object obj3) {
        tn composer = (tn) obj2;
        ((Number) obj3).intValue();
        composer.T(-1525724089);
        Object remembered = composer.J();
        if (remembered == on.a) {
            remembered = new hj0();
            composer.c0(remembered);
        }
        hj0 interactionSource = (hj0) remembered;
        // One hj0 is shared by the indication wrapper and the click element.
        li0 result = d.a(ii0.a, interactionSource, this.e).e(new ClickableElement(interactionSource, null, this.f, this.g, this.h, this.i));
        composer.q(false);
        return result;
    }
}
