/*
 * Helpers that each append one element to the given modifier through its e method and return the
 * result. b chooses how to build the click element from the indication's type. A v60 indication,
 * or null, goes straight into ClickableElement. Any other indication is put in front of the
 * element by d.a when an interaction source is supplied. Without a source it is deferred into
 * lambda c, which obtains its own hj0. The int mask parameters work as default flags: a set bit
 * replaces the passed argument with a fixed value.
 */
package androidx.compose.foundation;

import kotlin.jvm.functions.Function0;

import unnamed.by0;
import unnamed.f41;
import unnamed.hj0;
import unnamed.ii0;
import unnamed.jh0;
import unnamed.li0;
import unnamed.r60;
import unnamed.v60;

public abstract class a {
    public static final li0 a(li0 modifier, long color, f41 shape) {
        return modifier.e(new BackgroundElement(color, shape));
    }

    public static li0 b(li0 modifier, hj0 interactionSource, r60 indication, boolean enabled, by0 role, Function0 onClick, int mask) {
        by0 effectiveRole;
        li0 element;
        // Bit 16 drops the role. With mask 16 the element gets a null role even when role is
        // non-null; with mask 0 role is passed through unchanged.
        if ((mask & 16) != 0) {
            effectiveRole = null;
        } else {
            effectiveRole = role;
        }
        if (indication instanceof v60) {
            element = new ClickableElement(interactionSource, (v60) indication, enabled, null, effectiveRole, onClick);
        } else if (indication == null) {
            element = new ClickableElement(interactionSource, null, enabled, null, effectiveRole, onClick);
        } else {
            ii0 companion = ii0.a;
            if (interactionSource != null) {
                element = d.a(companion, interactionSource, indication).e(new ClickableElement(interactionSource, null, enabled, null, effectiveRole, onClick));
            } else {
                // With no source to share, c gets an hj0 from the composer and hands that same hj0
                // to both d.a and ClickableElement.
                element = jh0.k(companion, new c(indication, enabled, null, effectiveRole, onClick));
            }
        }
        return modifier.e(element);
    }

    public static li0 c(li0 modifier, boolean enabled, String label, Function0 onClick, int mask) {
        // Bit 1 forces enabled to true and bit 2 clears the label, so mask 3 does both, and mask 0
        // keeps the caller's values.
        if ((mask & 1) != 0) {
            enabled = true;
        }
        if ((mask & 2) != 0) {
            label = null;
        }
        return jh0.k(modifier, new b(enabled, label, onClick));
    }

    public static li0 d(li0 modifier, hj0 interactionSource, Function0 onClick) {
        return modifier.e(new CombinedClickableElement(interactionSource, onClick));
    }

    public static final li0 e(li0 modifier, boolean enabled, hj0 interactionSource) {
        // When disabled, ii0.a is chained in place of FocusableElement.
        if (enabled) {
            return modifier.e(new FocusableElement(interactionSource));
        }
        return modifier.e(ii0.a);
    }

    public static li0 f(li0 modifier, hj0 interactionSource) {
        return modifier.e(new HoverableElement(interactionSource));
    }
}
