// Stand-in for Jetpack Compose ui, foundation and material3 (modifiers, Text, Spacer, progress
// indicator, ComposeView) and the lifecycle/savedstate view-tree owners. Modifiers chain into a list;
// Text adds a TextView, Spacer a blank View and the progress indicator a ProgressBar to the host.
package unnamed

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.compose.foundation.ScrollableElement
import com.calberia.rite.R
import kotlin.coroutines.CoroutineContext

/** Modifier. */
interface li0 {
    val parts: List<li0> get() = listOf(this)
    fun e(other: li0): li0 = ModifierChain(parts + other.parts)
}
class ModifierChain(override val parts: List<li0>) : li0

/** Modifier.Companion, the empty modifier. */
object ii0 : li0 {
    @JvmField val a: ii0 = this
    override val parts get() = emptyList<li0>()
}

/** Modifier.composed: made into modifiers when materialized. */
class ComposedModifier(@JvmField val factory: r20) : li0

/** Size modifiers: a height in dp, or the full width. */
data class SizedModifier(val height: Float, val fillMaxWidth: Boolean = false) : li0
data class PaddingElement(val start: Float, val top: Float, val end: Float, val bottom: Float) : li0

/** composed/materializeModifier. */
object jh0 {
    @JvmStatic fun k(modifier: li0, factory: r20): li0 = modifier.e(ComposedModifier(factory))
    @JvmStatic fun A(composer: tn, modifier: li0): li0 = modifier.parts.fold(ii0 as li0) { chain, part ->
        chain.e(if (part is ComposedModifier) A(composer, part.factory.c(ii0.a, composer, 0) as li0) else part)
    }
}

/** Indication's composed factory: an indication modifier on the interaction source. */
class ga(private val indication: r60, kind: Int, private val source: hj0?) : r20 {
    override fun c(first: Any?, second: Any?, third: Any?): Any? =
        androidx.compose.foundation.IndicationModifierElement(source, indication)
}

/** MutableInteractionSource. */
class hj0

/** Indication and IndicationNodeFactory. */
interface r60
interface v60 : r60

/** Role, Shape, Orientation. */
data class by0(val value: Int)
interface f41
enum class fo0 { Vertical, Horizontal }

/** TextStyle; Typography (one style slot); FontWeight. */
class TextStyle(@JvmField val color: Long, @JvmField val fontSize: Long)
class LocalConfig(@JvmField val colors: TextStyle)
class FontWeight(@JvmField val weight: Int) {
    companion object {
        @JvmField val i = FontWeight(600)
    }
}

/** The material locals: typography, content colour and text style. */
object Locals {
    @JvmField val CONFIG = d81 { LocalConfig(TextStyle(ColorValues.UNSPECIFIED, rf0.E(14))) }
    @JvmField val CONTENT_COLOR = d81 { ColorValues.of(0xFF000000.toInt()) }
    @JvmField val TEXT_STYLE = d81 { TextStyle(ColorValues.UNSPECIFIED, rf0.E(14)) }
}

/** Alignment: q Start, r CenterHorizontally, i Center. */
enum class o3 { q, r, i }

/** Measure policies of Box and Column. */
open class ph0(@JvmField val alignment: o3)
class sj(alignment: o3) : ph0(alignment)
object qj {
    @JvmStatic fun a(alignment: o3, composer: tn, changed: Int) = sj(alignment)
}
object se {
    @JvmStatic fun e(alignment: o3, propagateMinConstraints: Boolean) = ph0(alignment)
}

private fun owner(view: View, key: Int): Any? =
    generateSequence(view) { it.parent as? View }.firstNotNullOfOrNull { it.getTag(key) }

/** ViewTreeLifecycleOwner, scrollable container, ProvideContentColorTextStyle, toPath. */
object pf0 {
    @JvmStatic fun o(view: View) = owner(view, R.id.view_tree_lifecycle_owner)

    @JvmStatic fun C(modifier: li0, state: u01, orientation: fo0, enabled: Boolean, fling: Any?, source: hj0?, composer: tn): li0 =
        modifier.e(ScrollableElement(state, orientation, enabled, source))

    @JvmStatic fun surface(contentColor: Long, style: TextStyle, content: Content, composer: tn, changed: Int) =
        composer.provide(mapOf(Locals.CONTENT_COLOR to contentColor, Locals.TEXT_STYLE to style)) { content.invoke(composer, changed) }

    @JvmStatic fun addPathNodes(nodes: List<Any?>, target: r7): r7 {
        target.path.reset()
        for (node in nodes) when (node) {
            is PathNode.MoveTo -> target.path.moveTo(node.x, node.y)
            is PathNode.LineTo -> target.path.lineTo(node.x, node.y)
            else -> target.path.close()
        }
        return target
    }
}

/** ViewTreeViewModelStoreOwner, the sp unit, Result.throwOnFailure. */
open class rf0 {
    companion object {
        @JvmStatic fun z(view: View) = owner(view, R.id.view_tree_view_model_store_owner)
        @JvmStatic fun E(value: Int) = (1L shl 32) or (value.toFloat().toRawBits().toLong() and 0xffffffffL)
        @JvmStatic fun throwOnFailure(result: Any?) = ResultChecks.throwOnFailure(result)
    }
}

/** ViewTreeSavedStateRegistryOwner. */
object ViewTreeSavedStateRegistryOwner {
    @JvmStatic fun get(view: View) = owner(view, R.id.view_tree_saved_state_registry_owner)
}

/** Spacer. */
object sg0 {
    @JvmStatic fun a(composer: tn, modifier: li0) {
        val host = composer.host ?: return
        // Only the last size modifier's height counts; unlike Compose's Spacer, this stub ignores
        // width, padding and every other modifier.
        val height = modifier.parts.filterIsInstance<SizedModifier>().lastOrNull()?.height ?: 0f
        host.addView(View(host.context), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (height * host.resources.displayMetrics.density).toInt()))
    }
}

/** Text: a TextView; a colour or size left to its default (mask bits 2 and 3) comes from the locals. */
object pc1 {
    /**
     * Unlike Material3 Text, this stub ignores modifier, letter spacing, line height, overflow,
     * soft wrap, line limits and style; a weight of 600 or more only sets bold.
     */
    @JvmStatic fun b(text: String, modifier: li0?, color: Long, fontSize: Long, fontWeight: FontWeight?, letterSpacing: Long, lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int, style: Any?, composer: tn, changed: Int, changed1: Int, mask: Int) {
        val host = composer.host ?: return
        host.addView(TextView(host.context).apply {
            this.text = text
            setTextColor(ColorValues.toArgb(if (mask and 4 != 0) composer.k(Locals.CONTENT_COLOR) as Long else color))
            textSize = Float.fromBits((if (mask and 8 != 0) (composer.k(Locals.TEXT_STYLE) as TextStyle).fontSize else fontSize).toInt())
            if ((fontWeight?.weight ?: 0) >= 600) setTypeface(typeface, Typeface.BOLD)
        })
    }
}

/** CircularProgressIndicator. */
object CircularProgressIndicator {
    @JvmStatic fun a(modifier: li0?, color: Long, strokeWidth: Float, trackColor: Long, strokeCap: Int, composer: tn, changed: Int) {
        // Unlike Material3, this stub ignores the modifier, colours, stroke width and cap, and
        // adds a default ProgressBar.
        composer.host?.let { it.addView(ProgressBar(it.context)) }
    }
}

/** ImageVector; Icon (draws nothing in the stand-in). */
interface ContentSource
object Renderer {
    @JvmStatic fun render(source: ContentSource?, modifier: SizedModifier?, tint: Long, composer: tn, changed: Int) {}
}

/** AlertDialogContent: title, text, then buttons, each in its content colour. */
object RenderHelper {
    @JvmStatic fun render(buttons: Content, modifier: SizedModifier?, title: ((Any?, Any?) -> Any?)?, text: ((Any?, Any?) -> Any?)?, shape: f41?, containerColor: Long, buttonContentColor: Long, iconContentColor: Long, titleContentColor: Long, textContentColor: Long, composer: tn, changed: Int) {
        for ((slot, color) in listOf(title to titleContentColor, text to textContentColor, buttons to buttonContentColor))
            if (slot != null) composer.provide(mapOf(Locals.CONTENT_COLOR to color)) { slot.invoke(composer, 0) }
    }
}

/** ComposeView: a vertical LinearLayout showing what its content composes. */
class ComposeView(context: Context) : LinearLayout(context) {
    init {
        orientation = VERTICAL
    }

    /**
     * Ignores its argument, unlike ComposeView, which composes under the parent composition it is
     * given.
     */
    fun setParentCompositionContext(parent: Any?) {}

    fun setContent(content: ComposableLambdaImpl) {
        removeAllViews()
        // Content composes once, straight into fresh child views; nothing recomposes later as
        // state changes.
        content.invoke(tn(this), 0)
    }
}

/** The activity content's layout params. */
object ContentLayoutParams {
    @JvmField val DEFAULT = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}
