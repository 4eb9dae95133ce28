/*
 * Maps the stdlib function types onto named methods, so implementers override call or c while
 * invoke simply forwards its arguments.
 */
package unnamed

// Kotlin stdlib function types as this package implements them.

/** kotlin.Function1, overridden as call. */
interface Callable1 : Function1<Any?, Any?> {
    /**
     * invoke passes its single argument straight to this method.
     */
    fun call(value: Any?): Any?
    override fun invoke(p1: Any?): Any? = call(p1)
}

/** kotlin.Function1 of a vector node: its invalidate listener. */
interface InvalidateListener : Function1<Any?, Any?>

/** kotlin.Function2, overridden as call by the Kotlin files. */
interface Callable2 : (Any?, Any?) -> Any? {
    /**
     * invoke forwards both arguments here in the same order.
     */
    fun call(first: Any?, second: Any?): Any?
    override fun invoke(p1: Any?, p2: Any?): Any? = call(p1, p2)
}

/** kotlin.Function3, overridden as c. */
interface r20 : Function3<Any?, Any?, Any?, Any?> {
    /**
     * invoke forwards all three arguments here in the same order.
     */
    fun c(first: Any?, second: Any?, third: Any?): Any?
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = c(p1, p2, p3)
}
