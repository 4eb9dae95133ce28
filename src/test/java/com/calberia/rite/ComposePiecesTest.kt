package com.calberia.rite

import android.app.Activity
import android.os.VibrationEffect
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.InputMethodManager
import android.widget.*
import androidx.compose.foundation.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class ComposePiecesTest {
    private val src = hj0()
    private val k = eo { Unit }
    private val v = object : v60 {}
    private val r = object : r60 {}
    private val role = by0(1)
    private fun parts(m: li0, t: tn = tn(null)) = jh0.A(t, m).parts
    private fun o(x: Float, y: Float) = OffsetFactory.of(x, y)
    private fun click(s: hj0?, i: v60?, on: Boolean, label: String?, role: by0?) = ClickableElement(s, i, on, label, role, k)
    private fun assertShared(ind: r60, on: Boolean, label: String?, role: by0?, made: List<li0>) {
        val s = (made.last() as ClickableElement).interactionSource!!
        assertEquals(listOf(IndicationModifierElement(s, ind), click(s, null, on, label, role)), made)
    }

    /** background and clickable chain; a v60 goes into the element, another indication sits beside it on one source (given or remembered); bit 16 drops the role. */
    @Test
    fun clickable() {
        val bg = a.a(ii0.a, 7L, null)
        assertEquals(listOf(BackgroundElement(7L, null), click(src, v, true, null, role)), a.b(bg, src, v, true, role, k, 0).parts)
        assertEquals(listOf(click(src, null, false, null, null)), a.b(ii0.a, src, null, false, role, k, 16).parts)
        assertEquals(listOf(IndicationModifierElement(src, r), click(src, null, true, null, role)), parts(a.b(ii0.a, src, r, true, role, k, 0)))
        assertShared(r, true, null, role, parts(a.b(ii0.a, null, r, true, role, k, 0)))
    }

    /** The composed clickable reads LocalIndication: a v60 needs no source, none or another gets a remembered one; mask 3 defaults enabled and label. */
    @Test
    fun composedClickable() {
        val m = a.c(ii0.a, false, "go", k, 0)
        fun made(ind: r60?) = tn(null).let { t -> var l = emptyList<li0>(); t.provide(mapOf(d.a to ind)) { l = parts(m, t) }; l }
        assertEquals(listOf(click(null, v, false, "go", null)), made(v))
        made(null).let { assertEquals(listOf(click((it[0] as ClickableElement).interactionSource!!, null, false, "go", null)), it) }
        assertShared(r, false, "go", null, made(r))
        val byDefault = parts(a.c(ii0.a, false, "go", k, 3))
        val ind = (byDefault[0] as IndicationModifierElement).indication!!
        assertFalse(ind is v60)
        assertShared(ind, true, null, null, byDefault)
    }

    /** combinedClickable, focusable (nothing when disabled), hoverable, indication (null keeps the chain, a non-v60 goes through ga), verticalScroll. */
    @Test
    fun otherModifiers() {
        val bg = a.a(ii0.a, 7L, null)
        val st = u01()
        assertEquals(listOf(CombinedClickableElement(src, k)), a.d(ii0.a, src, k).parts)
        assertEquals(listOf(FocusableElement(src)), a.e(ii0.a, true, src).parts)
        assertEquals(bg.parts, a.e(bg, false, src).parts)
        assertEquals(listOf(HoverableElement(src)), a.f(ii0.a, src).parts)
        assertSame(bg, d.a(bg, src, null))
        assertEquals(listOf(IndicationModifierElement(src, v)), d.a(ii0.a, src, v).parts)
        assertEquals(listOf(IndicationModifierElement(src, r)), parts(d.a(ii0.a, src, r)))
        assertEquals(listOf(ScrollSemanticsElement(st), ScrollableElement(st, fo0.Vertical, true, st.c), ScrollingLayoutElement(st)), parts(jh0.k(ii0.a, e(st))))
    }

    private class Parent : ScrollNode() {
        var post: Any? = null
        override fun onPreScroll(available: Long, source: Int) = OffsetFactory.of(0f, 2f)
        override fun onPostScroll(consumed: Long, available: Long, source: Int) = OffsetFactory.of(0f, 3f).also { post = listOf(consumed, available) }
    }

    private val flat = object : FlingHandler { override suspend fun performFling(scope: ScrollConsumer, velocity: Float) = velocity }
    private fun logic(axis: fo0, rev: Boolean = false, parent: ScrollNode? = null, fling: FlingHandler = flat, target: ScrollTarget = u01()) =
        ScrollableState(target, object : ScrollEffect {}, fling, axis, rev, NodeHolder().apply { node = parent?.let { ScrollNode(it) } })

    /** performScroll: the parent's pre-scroll, the node's own along its axis (reversed if asked), the parent's post-scroll unless detached meanwhile; zero is Offset.Zero. */
    @Test
    fun performScroll() {
        val saw = ArrayList<Float>()
        fun run(l: ScrollableState, delta: Long, use: (Float) -> Float) = ScrollableState.performScroll(l, { saw += it; use(it) }, delta, 1)
        val p = Parent()
        assertEquals(o(0f, 10f), run(logic(fo0.Vertical, parent = p), o(0f, 10f)) { 5f })
        assertEquals(listOf(o(0f, 5f), o(0f, 3f)), p.post)
        assertEquals(o(0f, 4f), run(logic(fo0.Vertical, true), o(0f, 10f)) { -4f })
        assertEquals(o(3f, 0f), run(logic(fo0.Horizontal), o(3f, 7f)) { it })
        val q = Parent()
        val l = logic(fo0.Vertical, parent = q)
        assertEquals(o(0f, 10f), run(l, o(0f, 10f)) { l.dispatcher.node!!.isAttached = false; it })
        assertEquals(listOf(8f, -10f, 3f, 8f), saw)
        assertNull(q.post)
        assertEquals(0L, l.toAxisOffset(-0f))
    }

    /** runFling gives the fling the axis velocity (reversed if asked), scrolls the state through the nested scope and returns the velocity left. */
    @Test
    fun runFling() = runBlocking {
        for (rev in listOf(false, true)) {
            val target = u01()
            var seen = 0f
            val fling = object : FlingHandler { override suspend fun performFling(scope: ScrollConsumer, velocity: Float) = velocity.also { seen = it; scope.consume(it / 10) } / 2 }
            assertEquals(o(1f, 50f), logic(fo0.Vertical, rev, fling = fling, target = target).runFling(o(1f, 100f)).packed)
            assertEquals(listOf(100f, 10f).map { if (rev) -it else it }, listOf(seen, target.value))
        }
    }

    /** A group draws: save, its matrix (rotate and scale about the pivot, then translate), its clip only with clip data, its children in order, restore even if a child throws. */
    @Test
    fun vectorGroupDraws() {
        val g = VectorGroup().apply { pivotX = 10f; pivotY = 10f; scaleX = 2f; scaleY = 3f; rotation = 90f; translationX = 1f }
        val kids = listOf(iq0(), iq0())
        kids.forEachIndexed(g::insertChild)
        fun draw() = DrawContext(5L).let { c ->
            runCatching { g.draw(iw(1f, c)) }
            assertEquals(5L, c.size)
            c.transform().ops.map { if (it is FloatArray) it.toList() else kids.indexOf(it).takeIf { i -> i >= 0 } ?: it }
        }
        val ops = draw()
        val m = ops[1] as List<*>
        fun at(x: Int, y: Int, i: Int) = m[i] as Float * x + m[4 + i] as Float * y + m[12 + i] as Float
        assertArrayEquals(floatArrayOf(11f, 10f, 11f, 12f), floatArrayOf(at(10, 10, 0), at(10, 10, 1), at(11, 10, 0), at(11, 10, 1)), 1e-4f)
        assertEquals(listOf("save", m, 0, 1, "restore"), ops)
        g.clipPathData = listOf(PathNode.MoveTo(0f, 0f), PathNode.LineTo(4f, 0f), PathNode.Close)
        g.clipPathDirty = true
        g.insertChild(2, object : og1() { override fun draw(scope: iw) { scope.getTextHelper().size = 9L; error("child") } })
        val clipped = draw()
        assertEquals(listOf("save", m, g.clipPath, 0, 1, "restore"), clipped)
    }

    /** insertChild replaces below the size, else appends, and wires the child's invalidation to the group; toString lists the children. */
    @Test
    fun vectorGroupChildren() {
        var calls = 0
        val root = object : og1() {
            override fun draw(scope: iw) {}
            override fun getInvalidateListener() = object : InvalidateListener { override fun invoke(p1: Any?) = calls++ }
        }
        val g = VectorGroup().apply { name = "g"; setInvalidateListener(InvalidateCallback(0, root)) }
        val (x, y, z) = List(3) { VectorGroup().apply { name = "$it" } }
        g.insertChild(0, x); g.insertChild(5, y); g.insertChild(0, z)
        y.invalidate()
        assertEquals(listOf(listOf(z, y), 4), listOf(g.children, calls))
        assertEquals("VGroup: g\tVGroup: 2\n\tVGroup: 1\n", g.toString())
    }

    /** The colour stays uniform while all solid colours share one RGB (alpha, Unspecified and other nodes ignored); a gradient, another RGB or a mixed group ends it for good. */
    @Test
    fun vectorGroupColour() {
        val red = ColorValues.of(0xFFFF0000.toInt())
        val blue = ColorValues.of(0xFF0000FF.toInt())
        val grad = object : nf() {}
        fun p(fill: nf?, stroke: nf? = null) = iq0().apply { this.fill = fill; this.stroke = stroke }
        fun g(vararg n: og1) = VectorGroup().apply { n.forEachIndexed(::insertChild) }
        fun u(vararg n: og1) = g(*n).run { colorUniform to groupColor }
        assertEquals(true to red, u(VectorGroup(), p(x61(red), x61(ColorValues.of(0x80FF0000.toInt())))))
        assertEquals(true to blue, u(p(null), g(p(x61(blue))), object : og1() { override fun draw(scope: iw) {} }))
        for (n in listOf(listOf(p(grad)), listOf(p(x61(red), grad)), listOf(p(x61(red)), g(p(x61(blue)))), listOf(g(p(x61(red)), p(x61(blue))), p(x61(red)))))
            assertEquals(false to 16L, u(*n.toTypedArray()))
    }

    /** SetProgress only for an enabled node with a ProgressRange, labelled from it; NoOpImeHelper sees no IME; the contrast and vibration wrappers. */
    @Test
    fun androidWrappers() {
        val range = g21.ProgressRange to ProgressAction("Set")
        fun actions(vararg e: Pair<Any, Any?>) = AccessibilityNodeInfo().also { AccessibilityActions.addSetProgressAction(ActionList(it), l21(l21.Config().apply { values.putAll(e) })) }
            .actionList.map { it.id to "${it.label}" }
        assertEquals(listOf(listOf(android.R.id.accessibilityActionSetProgress to "Set"), listOf(), listOf()), listOf(actions(range), actions(), actions(range, g21.Disabled to Unit)))
        val imm = RuntimeEnvironment.getApplication().getSystemService(InputMethodManager::class.java)!!
        NoOpImeHelper.INSTANCE.run { assertEquals(listOf(false, null, null), listOf(isImeActive(imm), getInputConnection(imm), getTargetView(imm))) }
        val w = Robolectric.buildActivity(Activity::class.java).setup().get().window
        w.isStatusBarContrastEnforced = true
        w.isNavigationBarContrastEnforced = false
        AndroidApi.disableStatusBarContrast(w)
        AndroidApi.enforceNavigationBarContrast(w)
        assertEquals(listOf(false, true), listOf(w.isStatusBarContrastEnforced, w.isNavigationBarContrastEnforced))
        assertEquals(listOf(VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_DOUBLE_CLICK).map(VibrationEffect::createPredefined), listOf(AndroidApi.createTickVibration(), AndroidApi.createDoubleClickVibration()))
    }

    private fun render(block: (tn) -> Unit) = LinearLayout(RuntimeEnvironment.getApplication()).let { host ->
        block(tn(host))
        (0 until host.childCount).joinToString("|") {
            when (val v = host.getChildAt(it)) {
                is TextView -> "${v.text} ${Integer.toHexString(v.currentTextColor).drop(2)} ${v.textSize.toInt()}"
                is ProgressBar -> "bar"
                else -> "_${v.layoutParams.height}"
            }
        }
    }

    /** Each ContentRenderer kind renders its slot (text, colour and size; spacer height; progress bar); a skipping composer with changed 16 renders nothing. */
    @Test
    fun contentRenderer() {
        val cancel = "Cancel 000000 14"
        val rite = "Rite 1.0 5f5e66 14"
        val none = "No matching commands 5f5e66 16"
        val want = mapOf(0 to "About 1c1b1f 22", 1 to rite, 7 to none, 8 to cancel, 9 to "Dismiss 5f5e66 12", 10 to "Cancel 5f5e66 14",
            11 to "Choose Location 1c1b1f 14", 12 to "Commands 1c1b1f 18", 13 to "Delete b3261e 14", 14 to none, 15 to rite,
            16 to "Security Warning 9a5b00 16|_8|Your device's security chip is unavailable. API keys cannot be stored safely on this device. 5f5e66 13",
            17 to "bar", 18 to "Delete b3261e 14", 19 to cancel, 20 to "Settings 1c1b1f 22")
        for (n in 0..25) {
            assertEquals("kind $n", want[n] ?: if (n in 2..6) "_12" else "_8", render { ContentRenderer(n).c(null, it, 16) })
            assertEquals("", render { it.skipping = true; ContentRenderer(n).c(null, it, 16) })
        }
        assertEquals("_8", render { it.skipping = true; ContentRenderer(21).c(null, it, 17) })
    }

    /** ComposableLambda 1 composes on a surface of its colour and the config's style (skipped for flags 2 when skipping), 0 draws the icon; RenderLambda colours title, text, buttons; PainterDrawLambda. */
    @Test
    fun lambdas() {
        val cancel = Content { c, _ -> ContentRenderer(8).c(null, c, 0) }
        val surface = ComposableLambda(ColorValues.of(0xFF123456.toInt()), null, cancel)
        assertEquals("Cancel 123456 20", render { t -> t.provide(mapOf(Locals.CONFIG to LocalConfig(kd1(0L, rf0.E(20))))) { surface.invoke(t, 0) } })
        assertEquals("", render { it.skipping = true; surface.invoke(it, 2) })
        assertEquals("Cancel 123456 14", render { it.skipping = true; surface.invoke(it, 3) })
        assertSame(Unit, ComposableLambda(null, null, 0L, 0).invoke(tn(null), 0))
        val c = { rgb: Int -> ColorValues.of(0xFF000000.toInt() or rgb) }
        val dialog = RenderLambda(cancel, null, cancel, cancel, null, c(1), c(0xaa), c(2), c(0xbb), c(0xcc), 0)
        assertEquals("Cancel 0000bb 14|Cancel 0000cc 14|Cancel 0000aa 14", render { dialog.invoke(it, 0) })
        val painter = object : PainterSource { override fun createPainter(enabled: Boolean, active: Boolean) = (if (enabled) 10L else 20L) + if (active) 1 else 0 }
        for (tinted in listOf(true, false)) {
            val ctx = DrawContext(0L)
            PainterDrawLambda(painter, tinted).invoke(iw(2f, ctx), tl0(o(3f, 4f)))
            assertEquals(listOf(DrawCanvas.Circle(if (tinted) 11L else 21L, 4f, o(3f, 4f))), ctx.transform().ops)
        }
    }
}
