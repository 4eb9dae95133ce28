// Stand-in for the Jetpack Compose runtime (Composer, CompositionLocal, composable lambdas), which no
// registry here serves. Groups, slots and node updates are plain bookkeeping: remembered slots are
// always empty and content runs straight through; the ui stand-ins add Android views to the host.
package unnamed

import kotlin.coroutines.CoroutineContext

/** Composer: composes into [host]. */
class tn(@JvmField val host: android.view.ViewGroup?) {
    /** Inserting: every composition of the stand-in is a first one. */
    @JvmField var O = true
    /** The compound key hash. */
    @JvmField var P = 0
    @JvmField var skipping = false
    private val locals = HashMap<d81, Any?>()

    fun T(key: Int) {}
    fun q(isNode: Boolean) {}
    /**
     * Remembered values are always Composer.Empty here and c0 stores nothing, so every remember
     * recomputes, unlike the runtime, which returns the stored slot on recomposition.
     */
    fun J(): Any? = on.a
    fun c0(value: Any?) {}
    fun k(local: d81): Any? = if (local in locals) locals[local] else local.defaultValue
    fun consume(local: d81) = k(local)
    fun y() = skipping
    fun isSkipping() = y()
    fun O() {}
    fun skipToGroupEnd() = O()
    fun m() = hr0(HashMap(locals))
    fun X() {}
    fun l(factory: eo) {
        factory.invoke()
    }
    fun f0() {}

    /** CompositionLocalProvider: [values] hold while [content] composes. */
    fun provide(values: Map<d81, Any?>, content: () -> Unit) {
        val saved = HashMap(locals)
        locals.putAll(values)
        try { content() } finally { locals.clear(); locals.putAll(saved) }
    }
}

/** Composer.Empty. */
object on {
    @JvmField val a = Any()
}

/** A CompositionLocal with its default. */
class d81(defaultFactory: Function0<Any?>) {
    val defaultValue by lazy(defaultFactory)
}

/** A Function0 lambda; t is LocalIndication's default factory. */
class eo(private val body: () -> Any?) : () -> Any? {
    override fun invoke() = body()

    companion object {
        @JvmField val t = eo { object : r60 {} }
    }
}

/** The composition locals in scope. */
class hr0(@JvmField val values: Map<d81, Any?>)

/** Updater.set: hands the value to the node setter. */
object lh0 {
    @JvmStatic fun q(composer: tn, setter: (Any?, Any?) -> Any?, value: Any?) {
        setter.invoke(composer, value)
    }
}

/** Updater.set of the compound key hash. */
object ka {
    @JvmStatic fun J(hash: Int, composer: tn, value: Int, block: (Any?, Any?) -> Any?) {
        composer.c0(hash)
        block.invoke(composer, value)
    }
}

private object NodeSetter : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?) = Unit
}

/** ComposeUiNode.Companion: the stand-in lays out no nodes, so its setters keep nothing. */
object kn {
    @JvmField val b = eo { Unit }
    @JvmField val c: (Any?, Any?) -> Any? = NodeSetter
    @JvmField val d: (Any?, Any?) -> Any? = NodeSetter
    @JvmField val e: (Any?, Any?) -> Any? = NodeSetter
    @JvmField val f: (Any?, Any?) -> Any? = NodeSetter
}

object ln {
    @JvmField val b: Any = kn
}

object ContextKeys {
    /** updateChangedFlags: the stand-in composer never skips on stability bits, so flags pass through. */
    @JvmStatic fun key(flags: Int) = flags

    /** InfiniteAnimationPolicy.Key. */
    val FRAME_POLICY = object : CoroutineContext.Key<CoroutineContext.Element> {}
}

/** ComposableLambdaImpl: a composable body called with (composer, changed). */
open class ComposableLambdaImpl(private val body: (Any?, Any?) -> Any?) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?) = body(p1, p2)
}
class Content(body: (Any?, Any?) -> Any?) : ComposableLambdaImpl(body)

object CompositionGuard {
    @JvmStatic fun composableLambda(key: Int, block: (Any?, Any?) -> Any?, composer: tn) = Content(block::invoke)
}

/** ColumnScope. */
interface ComposableSource

/** A Material3 lambda that composes its content in the scope it captured. */
class LambdaWrapper(@JvmField val scope: ComposableSource?, kind: Int, private val content: Content) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?) = content.invoke(p1, p2)
}
