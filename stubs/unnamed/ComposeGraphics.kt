// Stand-in for Jetpack Compose ui-graphics and vector drawing (VNode, Path, Brush, DrawScope,
// Matrix, Color) and for the semantics/accessibility-action pieces of Compose ui and androidx.core.
// A draw records what it does on a DrawCanvas; Matrix, Color and Path compute for real.
package unnamed

import android.graphics.Path
import android.view.accessibility.AccessibilityNodeInfo
import kotlin.math.cos
import kotlin.math.sin

/** VNode. */
abstract class og1 {
    private var listener: InvalidateListener? = null
    abstract fun draw(scope: iw)
    open fun getInvalidateListener() = listener
    open fun setInvalidateListener(listener: InvalidateCallback?) {
        this.listener = listener
    }
    fun invalidate() {
        getInvalidateListener()?.invoke(this)
    }
}

/** PathComponent: draws its path with its fill and stroke. */
class iq0 : og1() {
    @JvmField var fill: nf? = null
    @JvmField var stroke: nf? = null
    override fun draw(scope: iw) {
        // Unlike Compose's PathComponent, which draws its path with its fill and stroke, this stub
        // only appends the component itself to the canvas's operation list.
        scope.getTextHelper().transform().ops += this
    }
}

/** Brush; SolidColor. */
abstract class nf
class x61(@JvmField val color: Long) : nf()

/** Path nodes of vector path data. */
sealed class PathNode {
    data class MoveTo(val x: Float, val y: Float) : PathNode()
    data class LineTo(val x: Float, val y: Float) : PathNode()
    object Close : PathNode()
}

/** AndroidPath. */
class r7 {
    @JvmField val path = Path()
}

/** DrawScope over a draw context; toPx with its density. */
class iw(@JvmField val density: Float, private val context: DrawContext) {
    fun toPx(dp: Float) = dp * density
    fun getTextHelper() = context
}

/** DrawContext: size, canvas and transform. */
class DrawContext(@JvmField var size: Long) {
    private val canvas = DrawCanvas()
    @JvmField val target: Any = DrawTarget(this)
    fun getSize() = size
    fun transform() = canvas
}

/** The draw context's transform. */
class DrawTarget(@JvmField val textHelper: DrawContext)

/** Canvas: keeps each operation in order. */
class DrawCanvas {
    /**
     * Unlike a Compose Canvas, which draws, this one only records each call as an entry here, so
     * tests read ops in order.
     */
    val ops = ArrayList<Any>()
    data class Circle(val color: Long, val radius: Float, val center: Long)
    fun push() { ops += "save" }
    fun concat(matrix: FloatArray) { ops += matrix.copyOf() }
    fun clipPath(path: r7) { ops += path }
    fun restore() { ops += "restore" }
}

/** The end of withTransform; drawCircle. */
object NodeApplier {
    @JvmStatic fun restoreToCount(context: DrawContext, previousSize: Long) {
        context.transform().restore()
        context.size = previousSize
    }
    @JvmStatic fun drawPainter(scope: iw, color: Long, radius: Float, center: Long, mask: Int) {
        scope.getTextHelper().transform().ops += DrawCanvas.Circle(color, radius, center)
    }
}

/** A group's listener for its children: any child's change invalidates the group. */
class InvalidateCallback(kind: Int, private val group: og1) : InvalidateListener {
    override fun invoke(p1: Any?) = group.invalidate()
}

/** Matrix: 4x4 floats, column-major; each operation applies before the ones already in it. */
object MatrixOps {
    @JvmStatic fun identity() = FloatArray(16).also(::reset)
    @JvmStatic fun reset(m: FloatArray) {
        m.fill(0f)
        for (i in 0..15 step 5) m[i] = 1f
    }
    @JvmStatic fun translate(m: FloatArray, x: Float, y: Float) {
        for (i in 0..3) m[12 + i] += m[i] * x + m[4 + i] * y
    }
    @JvmStatic fun rotateZ(m: FloatArray, degrees: Float) {
        val c = cos(Math.toRadians(degrees.toDouble())).toFloat()
        val s = sin(Math.toRadians(degrees.toDouble())).toFloat()
        for (i in 0..3) {
            val x = m[i]
            val y = m[4 + i]
            m[i] = x * c + y * s
            m[4 + i] = y * c - x * s
        }
    }
    @JvmStatic fun scale(m: FloatArray, x: Float, y: Float) {
        for (i in 0..3) {
            m[i] *= x
            m[4 + i] *= y
        }
    }
}

/** Color: an sRGB colour is its ARGB in the high 32 bits. */
object ColorValues {
    const val UNSPECIFIED = 16L
    @JvmStatic fun of(argb: Int) = argb.toLong() shl 32
    @JvmStatic fun toArgb(color: Long) = (color ushr 32).toInt()
    @JvmStatic fun red(color: Long) = ((color ushr 48) and 0xff) / 255f
    @JvmStatic fun green(color: Long) = ((color ushr 40) and 0xff) / 255f
    @JvmStatic fun blue(color: Long) = ((color ushr 32) and 0xff) / 255f
}

/** SliderColors: the track colour. */
interface PainterSource {
    fun createPainter(enabled: Boolean, active: Boolean): Long
}

/** SliderDefaults. */
class h51 private constructor() {
    companion object {
        @JvmField val CENTER = h51()
    }
}

/** Offset, boxed. */
class tl0(@JvmField val packedValue: Long)

/** SemanticsNode with its configuration; the keys of SemanticsActions.SetProgress and SemanticsProperties.Disabled. */
class SemanticsNode(@JvmField val config: Config) {
    class Config {
        @JvmField val values = HashMap<Any, Any?>()
    }
}
object SemanticsProperties {
    @JvmField val ProgressRange = Any()
    @JvmField val Disabled = Any()
}

/** AccessibilityAction of semantics. */
class ProgressAction(@JvmField val label: CharSequence?)

/** AccessibilityActionCompat and AccessibilityNodeInfoCompat. */
class AccessibilityActionCompat(action: Any?, id: Int, label: CharSequence?, command: Any?) {
    @JvmField val action = action as? AccessibilityNodeInfo.AccessibilityAction ?: AccessibilityNodeInfo.AccessibilityAction(id, label)
}
class ActionList(@JvmField val info: AccessibilityNodeInfo) {
    fun add(action: AccessibilityActionCompat) = info.addAction(action.action)
}
