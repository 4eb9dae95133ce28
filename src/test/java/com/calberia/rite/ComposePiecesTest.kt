/*
 * Robolectric unit tests that pin down the app's UI building blocks by comparing what they produce
 * with literal expected values: element lists, draw operations, accessibility actions and rendered
 * views. Modifier chains are flattened through parts. Where the code under test creates its own
 * interaction source, shared reads that source back from the result so equality can still be
 * checked. Scroll and fling tests drive ScrollableState with a recording parent node and fling
 * handler. render builds views into a LinearLayout and turns each child into a short text, so a
 * whole screen compares as one string.
 */
package com.calberia.rite

import android.os.VibrationEffect
import android.widget.*
import androidx.compose.foundation.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import unnamed.*

@RunWith(RobolectricTestRunner::class)
class ComposePiecesTest {
    val s0 = hj0()
    val k = eo { Unit }
    val v = object : v60 {}
    val r = object : r60 {}
    // Flattens a modifier chain through jh0.A into the list of elements it holds, under the given
    // tn (by default one with no host), so chains compare with plain list equality.
    fun parts(m: li0, t: tn = tn(null)) = jh0.A(t, m).parts
    fun o(x: Float, y: Float) = OffsetFactory.of(x, y)
    fun cl(s: hj0?, i: v60?, on: Boolean, role: by0?, label: String? = null) = ClickableElement(s, i, on, label, role, k)
    // When the code under test gets no interaction source, the one it makes is unknown beforehand.
    // This reads it from the last element of the result and builds the expected
    // indication-plus-clickable pair around it, which also checks that both elements share that
    // one source.
    fun shared(ind: r60, made: List<li0>, on: Boolean = true, role: by0? = null, label: String? = null) =
        (made.last() as ClickableElement).interactionSource!!.let { listOf(IndicationModifierElement(it, ind), cl(it, null, on, role, label)) }

    @Test
    fun clickable() {
        val role = by0(1)
        // A v60 indication stays inside the ClickableElement, which comes after the background
        // element built from 7L.
        assertEquals(listOf(BackgroundElement(7L, null), cl(s0, v, true, role)), a.b(a.a(ii0, 7L, null), s0, v, true, role, k, 0).parts)
        // With 16 as the last argument, the role passed in is not used and the element gets a null
        // role.
        assertEquals(listOf(cl(s0, null, false, null)), a.b(ii0, s0, null, false, role, k, 16).parts)
        // An r60 indication is split out into its own IndicationModifierElement, ahead of a
        // ClickableElement whose indication is null.
        assertEquals(listOf(IndicationModifierElement(s0, r), cl(s0, null, true, role)), parts(a.b(ii0, s0, r, true, role, k, 0)))
        parts(a.b(ii0, null, r, true, role, k, 0)).let { assertEquals(shared(r, it, role = role), it) }
    }

    @Test
    fun composedClickable() {
        // Runs a.c while d.a is provided as ind, and keeps the parts produced inside that scope.
        fun made(ind: r60?) = tn(null).let { t -> var l = listOf<li0>(); t.provide(mapOf(d.a to ind)) { l = parts(a.c(ii0, false, "go", k, 0), t) }; l }
        assertEquals(listOf(cl(null, v, false, null, "go")), made(v))
        // With no indication provided, only the clickable with its own source remains, hence
        // drop(1).
        made(null).let { assertEquals(shared(r, it, false, label = "go").drop(1), it) }
        made(r).let { assertEquals(shared(r, it, false, label = "go"), it) }
        // With 1 as the last argument, the false passed in is not used, so the element is enabled.
        // With nothing provided, the indication is d.a's default value.
        parts(a.c(ii0, false, "go", k, 1)).let { assertEquals(shared(d.a.defaultValue as r60, it, label = "go"), it) }
    }

    @Test
    fun otherModifiers() {
        val st = u01()
        val m = d.a(d.a(a.f(a.e(a.e(a.d(ii0, s0, k), true, s0), false, s0), s0), s0, null), s0, v)
        // a.e adds a FocusableElement only when its flag is true, and d.a adds nothing for a null
        // indication.
        assertEquals(listOf(CombinedClickableElement(s0, k), FocusableElement(s0), HoverableElement(s0), IndicationModifierElement(s0, v)), m.parts)
        assertEquals(m.parts + IndicationModifierElement(s0, r), parts(d.a(m, s0, r)))
        // Goes through parts so jh0.k is applied, giving scroll semantics, then the scrollable
        // element carrying fo0.Vertical, true and st.c, then the layout element, in that order.
        assertEquals(listOf(ScrollSemanticsElement(st), ScrollableElement(st, fo0.Vertical, true, st.c), ScrollingLayoutElement(st)), parts(jh0.k(ii0, e(st))))
    }

    var flung = 0f
    // The fling handler records the velocity it gets in flung, lets the consumer take a tenth of
    // it and reports half of it back.
    fun logic(rev: Boolean = false, axis: fo0 = fo0.Vertical, parent: ScrollNode? = null) = ScrollableState(u01(), object : ScrollEffect {},
        object : FlingHandler { override suspend fun performFling(s: ScrollConsumer, f: Float) = f.also { flung = it; s.consume(it / 10) } / 2 },
        axis, rev, NodeHolder().apply { node = parent?.let(::ScrollNode) })

    @Test
    fun scrolling() = kotlinx.coroutines.runBlocking {
        val log = ArrayList<Any>()
        val p = object : ScrollNode() {
            // The parent claims (0, 2) before every scroll and (0, 3) after it, logging what the
            // child consumed and what was left.
            override fun onPreScroll(a: Long, s: Int) = o(0f, 2f)
            override fun onPostScroll(c: Long, a: Long, s: Int) = o(0f, 3f).also { log.add(listOf(c, a)) }
        }
        // The scroll lambda logs the one-axis delta it is offered and reports that it used use.
        fun run(l: ScrollableState, d: Long, use: Float) = ScrollableState.performScroll(l, { log += it; use }, d, 1)
        val l = logic(parent = p)
        // Worked case: delta (0, 10) loses 2 to the parent first, so 8 is offered and 5 is used.
        // The parent's post-scroll then sees (0, 5) consumed and (0, 3) left and takes 3, for a
        // total of (0, 10). Reversed, 10 is offered as -10, and the -4 used comes back as (0, 4).
        // Horizontal offers only x. Detaching the node inside the lambda keeps the parent's
        // post-scroll from running, as the log gets no further entry.
        assertEquals(listOf(o(0f, 10f), o(0f, 4f), o(3f, 0f), o(0f, 10f)), listOf(run(l, o(0f, 10f), 5f), run(logic(true), o(0f, 10f), -4f), run(logic(axis = fo0.Horizontal), o(3f, 7f), 3f),
            ScrollableState.performScroll(l, { l.dispatcher.node!!.isAttached = false; it }, o(0f, 10f), 1)))
        assertEquals(listOf(8f, listOf(o(0f, 5f), o(0f, 3f)), -10f, 3f), log)
        // A velocity of (1, 100) reaches the handler as 100, or as -100 when reversed. A tenth of
        // it is scrolled into the target, and the returned half comes back as (1, 50) in both
        // directions, keeping x.
        for (rev in listOf(false, true)) logic(rev).run {
            assertEquals(listOf(o(1f, 50f), 100f, 10f).map { if (rev && it is Float) -it else it }, listOf(runFling(o(1f, 100f)).packed, flung, (target as u01).value))
        }
    }

    @Test
    fun vectorGroupDraw() {
        val g = VectorGroup().apply { pivotX = 10f; pivotY = 10f; scaleX = 2f; scaleY = 3f; rotation = 90f; translationX = 1f }
        val kids = listOf(iq0(), iq0())
        kids.forEachIndexed(g::insertChild)
        // Applies each recorded matrix as a column-major 4x4 to the points (10, 10) and (11, 10),
        // rounding the results, and replaces the group's children with their indices.
        fun draw() = DrawContext(5L).also { g.draw(iw(1f, it)) }.transform().ops
            .map { if (it is FloatArray) listOf(10, 11).flatMap { x -> (0..1).map { i -> Math.round(it[i] * x + it[4 + i] * 10 + it[12 + i]) } } else kids.indexOf(it).takeIf { i -> i >= 0 } ?: it }
        for (clip in listOf(listOf(), listOf(PathNode.MoveTo(0f, 0f), PathNode.LineTo(4f, 0f), PathNode.Close), listOf())) {
            g.clipPathData = clip
            g.clipPathDirty = true
            // The pivot (10, 10) only moves by translationX, to (11, 10). The point (11, 10) is 1
            // right of the pivot: it is scaled to 2, turned 90 degrees to 2 down, and lands at
            // (11, 12). The clip path is drawn only for a non-empty path, and marking it dirty
            // again with an empty path removes it.
            draw().let { assertEquals(listOf("save", listOf(11, 10, 11, 12), g.clipPath.takeIf { clip.any() }, 0, 1, "restore") - null, it) }
        }
    }

    @Test
    fun vectorGroupChildren() {
        val g = VectorGroup().apply { name = "g" }
        val (x, y, z) = List(3) { VectorGroup().apply { name = "$it" } }
        // Inserting at an existing index replaces that child and a larger index appends, so z
        // replaces x and the children end as z then y.
        g.insertChild(0, x); g.insertChild(5, y); g.insertChild(0, z)
        assertEquals(listOf(listOf(z, y), g.invalidateCallback, "VGroup: g\tVGroup: 2\n\tVGroup: 1\n"), listOf(g.children, y.getInvalidateListener(), "$g"))
        val (red, blue) = listOf(0xFFFF0000, 0xFF0000FF).map { ColorValues.of(it.toInt()) }
        fun p(fill: nf?, stroke: nf? = null) = iq0().apply { this.fill = fill; this.stroke = stroke }
        fun grp(vararg n: og1) = VectorGroup().apply { n.forEachIndexed(::insertChild) }
        fun u(vararg n: og1) = grp(*n).run { colorUniform to groupColor }
        // The group counts as one color, red, across a nested group, an empty group and a path
        // with no fill.
        assertEquals(true to red, u(VectorGroup(), p(null), grp(p(x61(red))), p(x61(red), x61(ColorValues.of(0x80FF0000.toInt())))))
        // A fill that is not an x61, or red and blue anywhere in the tree, makes it report false
        // and 16L.
        for (n in listOf(listOf(p(object : nf() {})), listOf(p(x61(red)), grp(p(x61(blue)))), listOf(grp(p(x61(red)), p(x61(blue))), p(x61(red)))))
            assertEquals(false to 16L, u(*n.toTypedArray()))
    }

    @Test
    fun androidPieces() {
        // Builds a node from a SemanticsNode holding the given values, and lists each added action
        // as whether its id is the set-progress id, followed by its label.
        fun acts(vararg e: Pair<Any, Any>) = android.view.accessibility.AccessibilityNodeInfo().also { AccessibilityActions.addSetProgressAction(ActionList(it), SemanticsNode(SemanticsNode.Config().apply { values.putAll(e) })) }
            .actionList.joinToString { "${it.id == android.R.id.accessibilityActionSetProgress} ${it.label}" }
        val range = SemanticsProperties.ProgressRange to ProgressAction("Set")
        val imm = RuntimeEnvironment.getApplication().getSystemService(android.view.inputmethod.InputMethodManager::class.java)!!
        val w = Robolectric.buildActivity(android.app.Activity::class.java).get().window.apply { isStatusBarContrastEnforced = true }
        AndroidApi.disableStatusBarContrast(w)
        AndroidApi.enforceNavigationBarContrast(w)
        // The set-progress action is added only when ProgressRange is present and Disabled is not.
        // The IME helper answers false and nulls, the window flags flip to false and true, and the
        // vibrations match the predefined tick and double click.
        assertEquals(listOf("true Set", "", "", false, null, null, false, true) + listOf(VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_DOUBLE_CLICK).map(VibrationEffect::createPredefined),
            NoOpImeHelper.INSTANCE.run { listOf(acts(range), acts(), acts(range, SemanticsProperties.Disabled to 1), isImeActive(imm), getInputConnection(imm), getTargetView(imm),
                w.isStatusBarContrastEnforced, w.isNavigationBarContrastEnforced, AndroidApi.createTickVibration(), AndroidApi.createDoubleClickVibration()) })
    }

    // Renders into a fresh LinearLayout and names each child. A TextView gives its first word, its
    // color as hex with the first two digits dropped, and its size in whole pixels. A ProgressBar
    // gives bar, and any other view an underscore and its layout height.
    fun render(block: (tn) -> Unit) = LinearLayout(RuntimeEnvironment.getApplication()).let { host ->
        block(tn(host))
        (0 until host.childCount).joinToString("|") {
            when (val v = host.getChildAt(it)) {
                is TextView -> "${v.text.split(' ')[0]} ${Integer.toHexString(v.currentTextColor).drop(2)} ${v.textSize.toInt()}"
                is ProgressBar -> "bar"
                else -> "_${v.layoutParams.height}"
            }
        }
    }

    @Test
    fun contentRenderer() {
        val want = mapOf(0 to "About 1c1b1f 22", 1 to "Rite 5f5e66 14", 7 to "No 5f5e66 16", 8 to "Cancel 000000 14", 9 to "Dismiss 5f5e66 12", 10 to "Cancel 5f5e66 14",
            11 to "Choose 1c1b1f 14", 12 to "Commands 1c1b1f 18", 13 to "Delete b3261e 14", 16 to "Security 9a5b00 16|_8|Your 5f5e66 13", 17 to "bar", 20 to "Settings 1c1b1f 22")
        val same = mapOf(14 to 7, 15 to 1, 18 to 13, 19 to 8)
        // Each slot is checked three times: rendered normally, not rendered when skipping with 16,
        // and rendered again when skipping with 17. The same map points slots that render like
        // another one.
        for (n in 0..25) (want[same[n] ?: n] ?: if (n in 2..6) "_12" else "_8").let { slot ->
            assertEquals(listOf(slot, "", slot), listOf(false to 16, true to 16, true to 17).map { (skip, changed) -> render { it.skipping = skip; ContentRenderer(n).c(null, it, changed) } })
        }
    }

    @Test
    fun lambdas() {
        val cancel = Content { c, _ -> ContentRenderer(8).c(null, c, 0) }
        val surface = ComposableLambda(ColorValues.of(0xFF123456.toInt()), null, cancel)
        val c = { rgb: Int -> ColorValues.of(0xFF000000.toInt() or rgb) }
        val twice = Content { t, _ -> cancel(t, 0); cancel(t, 0) }
        // A provided TextStyle of size 20 reaches the text inside surface, which recolors it with
        // its own color. When skipping, 2 renders nothing and 3 renders. RenderLambda renders four
        // texts, two of them from twice.
        assertEquals(listOf("Cancel 123456 20", "", "Cancel 123456 14", "Cancel 0000bb 14|Cancel 0000cc 14|Cancel 0000cc 14|Cancel 0000aa 14"), listOf(
            render { t -> t.provide(mapOf(Locals.CONFIG to LocalConfig(TextStyle(0L, rf0.E(20))))) { surface.invoke(t, 0) } },
            render { it.skipping = true; surface.invoke(it, 2) }, render { it.skipping = true; surface.invoke(it, 3) },
            render { RenderLambda(cancel, null, cancel, twice, null, 0L, c(0xaa), 0L, c(0xbb), c(0xcc), 0).invoke(it, 0) }))
        assertSame(Unit, ComposableLambda(null, null, 0L, 0).invoke(tn(null), 0))
        val ctx = DrawContext(0L)
        // The painter gives 21L only when called with false then true, so a circle drawn with 21L
        // shows those were the arguments.
        PainterDrawLambda(object : PainterSource { override fun createPainter(e: Boolean, a: Boolean) = if (e || !a) 0L else 21L }, false).invoke(iw(2f, ctx), tl0(o(3f, 4f)))
        assertEquals(listOf(DrawCanvas.Circle(21L, 4f, o(3f, 4f))), ctx.transform().ops)
    }
}
