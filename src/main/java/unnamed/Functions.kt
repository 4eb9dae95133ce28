package unnamed

// Kotlin stdlib function types and singletons under the names the decompiled files give them.

/** kotlin.Function0. */
interface m20 : Function0<Any?>

/** kotlin.Function1, overridden as call. */
interface Callable1 : Function1<Any?, Any?> {
    fun call(value: Any?): Any?
    override fun invoke(p1: Any?): Any? = call(p1)
}

/** kotlin.Function1 of a vector node: its invalidate listener. */
interface InvalidateListener : Function1<Any?, Any?>

/** kotlin.Function2, overridden as invoke by the Java files. */
interface q20 : Function2<Any?, Any?, Any?>

/** kotlin.Function2, overridden as call by the Kotlin files. */
interface Callable2 : q20 {
    fun call(first: Any?, second: Any?): Any?
    override fun invoke(p1: Any?, p2: Any?): Any? = call(p1, p2)
}

/** kotlin.Function3, overridden as c. */
interface r20 : Function3<Any?, Any?, Any?, Any?> {
    fun c(first: Any?, second: Any?, third: Any?): Any?
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = c(p1, p2, p3)
}

/** kotlin.jvm.internal.Lambda. */
abstract class LambdaBase(arity: Int) : kotlin.jvm.internal.Lambda<Any?>(arity)
abstract class na0(arity: Int) : LambdaBase(arity)
