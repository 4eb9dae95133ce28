/*
 * Maps an integer kind, fixed at construction, to one small piece of Compose UI and emits it
 * through the composer passed to c. Every branch has the same shape: it casts the composer and the
 * changed value, tests the skip condition, and otherwise emits its content. Most kinds make a
 * single call, such as pc1.b with a string, sg0.a with a modifier from layout.b.b, or a helper in
 * ButtonRow, SectionHeader, ButtonGroup or CoroutineBuilders. Kinds 7, 16 and 17 instead build a
 * layout node by hand and place content inside it.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each instance renders one fixed slot chosen by kind. c never reads scope and returns Unit for
 * every kind, and any kind below 0 or above 24 falls through to default.
 */
public final class ContentRenderer implements r20 {
    /**
     * Read on every call to c to pick the branch; since it is final, one instance renders the same
     * kind on every call.
     */
    public final int kind;

    /**
     * Stores the value without checking it, so any int is accepted, negatives included.
     */
    public ContentRenderer(int i) {
        this.kind = i;
    }

    @Override
    public final Object c(Object scope, Object composerObject, Object changedObject) {
        Unit unit = Unit.INSTANCE;
        int i = this.kind;
        // Read before the switch even for kinds that never use it; kinds 2 to 6, 16, 21 to 24 and
        // the default build their modifiers on it.
        ii0 spacingTokens = ii0.a;
        // Each kind renders one slot; when nothing changed and the composer may skip, the group is skipped.
        switch (i) {
            case 0:
                tn its = (tn) composerObject;
                int changed0 = (Integer) changedObject;
                // Worked example: changed 16 gives 16 & 17 = 16, so the skip is taken only if y()
                // also returns true; changed 17 gives 17 and changed 0 gives 0, so content is
                // emitted and, because && short-circuits, y() is never called.
                if ((changed0 & 17) == 16 && its.y()) {
                    its.O();
                    break;
                } else {
                    // Passes the literal heading and 6 as the last argument; kind 20 makes the
                    // same call with "Settings".
                    CoroutineBuilders.title("About", its, 6);
                    break;
                }
            case 1:
                tn it = (tn) composerObject;
                int changed1 = (Integer) changedObject;
                if ((changed1 & 17) == 16 && it.y()) {
                    it.O();
                } else {
                    ButtonRow.render(0, it);
                }
                // Unlike the other branches this one returns here instead of breaking, which
                // yields the same Unit as the final return.
                return unit;
            case 2:
                tn it2 = (tn) composerObject;
                int changed2 = (Integer) changedObject;
                if ((changed2 & 17) == 16 && it2.y()) {
                    it2.O();
                    break;
                } else {
                    // Kinds 2 through 6 are identical, each passing a modifier built from
                    // spacingTokens with 12.0f, so editing one leaves the other four unchanged.
                    sg0.a(it2, androidx.compose.foundation.layout.b.b(spacingTokens, 12.0f));
                    break;
                }
            case 3:
                tn its2 = (tn) composerObject;
                int changed3 = (Integer) changedObject;
                if ((changed3 & 17) == 16 && its2.y()) {
                    its2.O();
                    break;
                } else {
                    sg0.a(its2, androidx.compose.foundation.layout.b.b(spacingTokens, 12.0f));
                    break;
                }
            case 4:
                tn its3 = (tn) composerObject;
                int changed4 = (Integer) changedObject;
                if ((changed4 & 17) == 16 && its3.y()) {
                    its3.O();
                    break;
                } else {
                    sg0.a(its3, androidx.compose.foundation.layout.b.b(spacingTokens, 12.0f));
                    break;
                }
            case 5:
                tn its4 = (tn) composerObject;
                int changed5 = (Integer) changedObject;
                if ((changed5 & 17) == 16 && its4.y()) {
                    its4.O();
                    break;
                } else {
                    sg0.a(its4, androidx.compose.foundation.layout.b.b(spacingTokens, 12.0f));
                    break;
                }
            case 6:
                tn its5 = (tn) composerObject;
                int changed6 = (Integer) changedObject;
                if ((changed6 & 17) == 16 && its5.y()) {
                    its5.O();
                    break;
                } else {
                    sg0.a(its5, androidx.compose.foundation.layout.b.b(spacingTokens, 12.0f));
                    break;
                }
            case 7:
                tn its6 = (tn) composerObject;
                int changed7 = (Integer) changedObject;
                if ((changed7 & 17) == 16 && its6.y()) {
                    its6.O();
                    break;
                } else {
                    // This modifier goes through jh0.A below and is written under kn.c only after
                    // kn.e, kn.d and the hash have been written.
                    li0 sizedModifier = androidx.compose.foundation.layout.a.i(androidx.compose.foundation.layout.b.a, 0.0f, 40.0f, 1);
                    // qj.a receives o3.r and 48 here; kind 16 passes o3.q and 0 to the same call.
                    sj slotComposition = qj.a(o3.r, its6, 48);
                    // The key hash and composition locals are read before X() runs and are reused
                    // in the writes below.
                    int compoundKeyHash = its6.P;
                    hr0 compositionLocals = its6.m();
                    li0 materializedModifier = jh0.A(its6, sizedModifier);
                    ln.b.getClass();
                    eo updating = kn.b;
                    // The sequence is X(), then l with kn.b when the O field is set or f0()
                    // otherwise, then the writes, the content, and q(true) as the last call; kinds
                    // 16 and 17 repeat the same order.
                    its6.X();
                    if (its6.O) {
                        its6.l(updating);
                    } else {
                        its6.f0();
                    }
                    // The value from qj.a is written under kn.e; kind 17 writes an se.e result in
                    // this place instead.
                    lh0.q(its6, kn.e, slotComposition);
                    lh0.q(its6, kn.d, compositionLocals);
                    // ka.J runs when its6.O is set or when Intrinsics.areEqual rejects the stored its6.J()
                    // against compoundKeyHash. On other passes the hash is not written again.
                    if (its6.O || !Intrinsics.areEqual(its6.J(), compoundKeyHash)) {
                        ka.J(compoundKeyHash, its6, compoundKeyHash, kn.f);
                    }
                    lh0.q(its6, kn.c, materializedModifier);
                    // Passes secondaryText and rf0.E(16) as third and fourth arguments with 3078
                    // and 131058; kind 9 uses the same pair of numbers when it passes the same two
                    // kinds of argument.
                    pc1.b("No matching commands", null, ((AppTextStyles) its6.k(AppTextStyleKey.local)).secondaryText, rf0.E(16), null, 0L, 0L, 0, false, 0, 0, null, its6, 3078, 0, 131058);
                    its6.q(true);
                    break;
                }
            case 8:
                tn its7 = (tn) composerObject;
                int changed8 = (Integer) changedObject;
                if ((changed8 & 17) == 16 && its7.y()) {
                    its7.O();
                    break;
                } else {
                    // Passes neither a style nor a size, with 6 and 131070; kind 19 is an exact
                    // copy of this call.
                    pc1.b("Cancel", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, its7, 6, 0, 131070);
                    break;
                }
            case 9:
                tn it3 = (tn) composerObject;
                int changed9 = (Integer) changedObject;
                if ((changed9 & 17) == 16 && it3.y()) {
                    it3.O();
                    break;
                } else {
                    // Against kind 8, this call also passes a style and a size: 6 grows to 3078,
                    // and the last mask drops from 131070 by 4 and then by 8 to 131058.
                    pc1.b("Dismiss", null, ((AppTextStyles) it3.k(AppTextStyleKey.local)).secondaryText, rf0.E(12), null, 0L, 0L, 0, false, 0, 0, null, it3, 3078, 0, 131058);
                    break;
                }
            case 10:
                tn its8 = (tn) composerObject;
                int changed10 = (Integer) changedObject;
                if ((changed10 & 17) == 16 && its8.y()) {
                    its8.O();
                    break;
                } else {
                    // Passes a style but no size, so the mask is 131070 minus 4, giving 131066,
                    // while 6 stays as in kind 8.
                    pc1.b("Cancel", null, ((AppTextStyles) its8.k(AppTextStyleKey.local)).secondaryText, 0L, null, 0L, 0L, 0, false, 0, 0, null, its8, 6, 0, 131066);
                    break;
                }
            case 11:
                tn it4 = (tn) composerObject;
                int changed11 = (Integer) changedObject;
                if ((changed11 & 17) == 16 && it4.y()) {
                    it4.O();
                    break;
                } else {
                    // Same numbers as kind 10, which also passes a style without a size, but with
                    // primaryText instead of secondaryText.
                    pc1.b("Choose Location", null, ((AppTextStyles) it4.k(AppTextStyleKey.local)).primaryText, 0L, null, 0L, 0L, 0, false, 0, 0, null, it4, 6, 0, 131066);
                    break;
                }
            case 12:
                tn it5 = (tn) composerObject;
                int changed12 = (Integer) changedObject;
                if ((changed12 & 17) == 16 && it5.y()) {
                    it5.O();
                    break;
                } else {
                    SectionHeader.render(0, it5);
                    break;
                }
            case 13:
                tn its9 = (tn) composerObject;
                int changed13 = (Integer) changedObject;
                if ((changed13 & 17) == 16 && its9.y()) {
                    its9.O();
                    break;
                } else {
                    // Kind 18 repeats this exact call with dangerText.
                    pc1.b("Delete", null, ((AppTextStyles) its9.k(AppTextStyleKey.local)).dangerText, 0L, null, 0L, 0L, 0, false, 0, 0, null, its9, 6, 0, 131066);
                    break;
                }
            case 14:
                tn it6 = (tn) composerObject;
                int changed14 = (Integer) changedObject;
                if ((changed14 & 17) == 16 && it6.y()) {
                    it6.O();
                    break;
                } else {
                    ButtonGroup.render(0, it6);
                    break;
                }
            case 15:
                tn it7 = (tn) composerObject;
                int changed15 = (Integer) changedObject;
                if ((changed15 & 17) == 16 && it7.y()) {
                    it7.O();
                    break;
                } else {
                    ButtonRow.renderContent(0, it7);
                    break;
                }
            case 16:
                tn its10 = (tn) composerObject;
                int changed16 = (Integer) changedObject;
                if ((changed16 & 17) == 16 && its10.y()) {
                    its10.O();
                    break;
                } else {
                    // Built from spacingTokens with 16.0f, while kinds 7 and 17 start their
                    // modifiers from layout.b.a.
                    li0 sizedModifier2 = androidx.compose.foundation.layout.a.g(spacingTokens, 16.0f);
                    sj slotComposition2 = qj.a(o3.q, its10, 0);
                    int compoundKeyHash2 = its10.P;
                    hr0 compositionLocals2 = its10.m();
                    li0 materializedModifier2 = jh0.A(its10, sizedModifier2);
                    ln.b.getClass();
                    eo updating2 = kn.b;
                    its10.X();
                    if (its10.O) {
                        its10.l(updating2);
                    } else {
                        its10.f0();
                    }
                    lh0.q(its10, kn.e, slotComposition2);
                    lh0.q(its10, kn.d, compositionLocals2);
                    if (its10.O || !Intrinsics.areEqual(its10.J(), compoundKeyHash2)) {
                        ka.J(compoundKeyHash2, its10, compoundKeyHash2, kn.f);
                    }
                    lh0.q(its10, kn.c, materializedModifier2);
                    // 199686 is 3078 plus 196608, and the mask 131026 also clears 32. Both
                    // differences appear only in this call, the one that passes FontWeight.i, so change
                    // them together with that argument.
                    pc1.b("Security Warning", null, ((AppTextStyles) its10.k(AppTextStyleKey.local)).warningText, rf0.E(16), FontWeight.i, 0L, 0L, 0, false, 0, 0, null, its10, 199686, 0, 131026);
                    // Emitted between the two strings, so the heading, an 8.0f modifier from
                    // spacingTokens, and the body are added in that order.
                    sg0.a(its10, androidx.compose.foundation.layout.b.b(spacingTokens, 8.0f));
                    // The body uses secondaryText with rf0.E(13) and the same 3078 and 131058 as
                    // other calls that pass both a style and a size.
                    pc1.b("Your device's security chip is unavailable. API keys cannot be stored safely on this device.", null, ((AppTextStyles) its10.k(AppTextStyleKey.local)).secondaryText, rf0.E(13), null, 0L, 0L, 0, false, 0, 0, null, its10, 3078, 0, 131058);
                    its10.q(true);
                    break;
                }
            case 17:
                tn its11 = (tn) composerObject;
                int changed17 = (Integer) changedObject;
                if ((changed17 & 17) == 16 && its11.y()) {
                    its11.O();
                    break;
                } else {
                    // Uses 40.0f over layout.b.a, the same number as the second float in kind 7's
                    // modifier.
                    li0 sizedModifier3 = androidx.compose.foundation.layout.a.g(androidx.compose.foundation.layout.b.a, 40.0f);
                    // se.e with o3.i and false fills the place that qj.a fills in kinds 7 and 16,
                    // and its result is written under kn.e.
                    ph0 alignmentStart = se.e(o3.i, false);
                    int compoundKeyHash3 = its11.P;
                    hr0 compositionLocals3 = its11.m();
                    li0 materializedModifier3 = jh0.A(its11, sizedModifier3);
                    ln.b.getClass();
                    eo updating3 = kn.b;
                    its11.X();
                    if (its11.O) {
                        its11.l(updating3);
                    } else {
                        its11.f0();
                    }
                    lh0.q(its11, kn.e, alignmentStart);
                    lh0.q(its11, kn.d, compositionLocals3);
                    if (its11.O || !Intrinsics.areEqual(its11.J(), compoundKeyHash3)) {
                        ka.J(compoundKeyHash3, its11, compoundKeyHash3, kn.f);
                    }
                    lh0.q(its11, kn.c, materializedModifier3);
                    // The indicator takes only the accent colour from the style and 0 as its last
                    // argument; it is the only content inside this node.
                    CircularProgressIndicator.a(null, ((AppTextStyles) its11.k(AppTextStyleKey.local)).accent, 0.0f, 0L, 0, its11, 0);
                    its11.q(true);
                    break;
                }
            case 18:
                tn it8 = (tn) composerObject;
                int changed18 = (Integer) changedObject;
                if ((changed18 & 17) == 16 && it8.y()) {
                    it8.O();
                    break;
                } else {
                    pc1.b("Delete", null, ((AppTextStyles) it8.k(AppTextStyleKey.local)).dangerText, 0L, null, 0L, 0L, 0, false, 0, 0, null, it8, 6, 0, 131066);
                    break;
                }
            case 19:
                tn it9 = (tn) composerObject;
                int changed19 = (Integer) changedObject;
                if ((changed19 & 17) == 16 && it9.y()) {
                    it9.O();
                    break;
                } else {
                    pc1.b("Cancel", null, 0L, 0L, null, 0L, 0L, 0, false, 0, 0, null, it9, 6, 0, 131070);
                    break;
                }
            case 20:
                tn composer2 = (tn) composerObject;
                int changed20 = (Integer) changedObject;
                if ((changed20 & 17) == 16 && composer2.y()) {
                    composer2.O();
                    break;
                } else {
                    CoroutineBuilders.title("Settings", composer2, 6);
                    break;
                }
            case 21:
                tn its12 = (tn) composerObject;
                int changed21 = (Integer) changedObject;
                if ((changed21 & 17) == 16 && its12.y()) {
                    its12.O();
                    break;
                } else {
                    // Kinds 21 through 24 and the default are identical, each using 8.0f where
                    // kinds 2 to 6 use 12.0f.
                    sg0.a(its12, androidx.compose.foundation.layout.b.b(spacingTokens, 8.0f));
                    break;
                }
            case 22:
                tn its13 = (tn) composerObject;
                int changed22 = (Integer) changedObject;
                if ((changed22 & 17) == 16 && its13.y()) {
                    its13.O();
                    break;
                } else {
                    sg0.a(its13, androidx.compose.foundation.layout.b.b(spacingTokens, 8.0f));
                    break;
                }
            case 23:
                tn its14 = (tn) composerObject;
                int changed23 = (Integer) changedObject;
                if ((changed23 & 17) == 16 && its14.y()) {
                    its14.O();
                    break;
                } else {
                    sg0.a(its14, androidx.compose.foundation.layout.b.b(spacingTokens, 8.0f));
                    break;
                }
            case 24:
                tn it10 = (tn) composerObject;
                int changed24 = (Integer) changedObject;
                if ((changed24 & 17) == 16 && it10.y()) {
                    it10.O();
                    break;
                } else {
                    sg0.a(it10, androidx.compose.foundation.layout.b.b(spacingTokens, 8.0f));
                    break;
                }
            // Its output matches kinds 21 to 24, so an out-of-range kind renders the same as those
            // four.
            default:
                tn it11 = (tn) composerObject;
                int changedDefault = (Integer) changedObject;
                if ((changedDefault & 17) == 16 && it11.y()) {
                    it11.O();
                    break;
                } else {
                    sg0.a(it11, androidx.compose.foundation.layout.b.b(spacingTokens, 8.0f));
                    break;
                }
        }
        // Kind 1 returns before reaching this line; every other branch breaks to it.
        return unit;
    }
}
