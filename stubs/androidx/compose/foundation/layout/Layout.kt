// Stand-in for Jetpack Compose foundation-layout's padding (a) and size (b) modifiers.
package androidx.compose.foundation.layout

import unnamed.PaddingElement
import unnamed.SizedModifier
import unnamed.li0

object a {
    @JvmStatic fun g(modifier: li0, all: Float) = modifier.e(PaddingElement(all, all, all, all))
    @JvmStatic fun i(modifier: li0, horizontal: Float, vertical: Float, mask: Int): li0 {
        val start = if (mask and 1 != 0) 0f else horizontal
        return modifier.e(PaddingElement(start, vertical, start, vertical))
    }
}

object b {
    /** fillMaxWidth(). */
    @JvmField val a: li0 = SizedModifier(Float.NaN, true)
    @JvmStatic fun b(modifier: li0, height: Float) = modifier.e(SizedModifier(height))
}
