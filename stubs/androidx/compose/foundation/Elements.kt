// Stand-in for the modifier elements of Jetpack Compose foundation: each holds what it was made with.
package androidx.compose.foundation

import unnamed.by0
import unnamed.f41
import unnamed.fo0
import unnamed.hj0
import unnamed.li0
import unnamed.r60
import unnamed.u01
import unnamed.v60

/**
 * These only store their arguments, whereas Compose's elements also create and update the nodes
 * that draw or handle input.
 */
data class BackgroundElement(val color: Long, val shape: f41?) : li0
data class ClickableElement(val interactionSource: hj0?, val indication: v60?, val enabled: Boolean, val onClickLabel: String?, val role: by0?, val onClick: (() -> Any?)?) : li0
data class CombinedClickableElement(val interactionSource: hj0?, val onClick: (() -> Any?)?) : li0
data class FocusableElement(val interactionSource: hj0?) : li0
data class HoverableElement(val interactionSource: hj0?) : li0
data class IndicationModifierElement(val interactionSource: hj0?, val indication: r60?) : li0
data class ScrollSemanticsElement(val state: u01) : li0
data class ScrollingLayoutElement(val state: u01) : li0
data class ScrollableElement(val state: u01, val orientation: fo0, val enabled: Boolean, val interactionSource: hj0?) : li0
