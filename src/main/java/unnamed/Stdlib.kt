package unnamed

import java.io.Closeable

// Kotlin stdlib helpers under the names the decompiled files give them.

/** kotlin.text. */
object k81 {
    @JvmStatic fun H(text: String, part: String, ignoreCase: Boolean) = text.contains(part, ignoreCase)
    @JvmStatic fun isBlank(text: String) = text.isBlank()
    @JvmStatic fun lines(text: String) = text.lines()
    @JvmStatic fun endsWith(text: String, suffix: String) = text.endsWith(suffix)
    @JvmStatic fun trim(text: String): CharSequence = text.trim()
    @JvmStatic fun toLongOrNull(text: String) = text.toLongOrNull()
}

/** kotlin.collections. */
object vi {
    @JvmStatic fun first(list: List<Any?>) = list.first()
    @JvmStatic fun last(list: List<Any?>) = list.last()
    @JvmStatic fun joinToString(items: Iterable<Any?>, separator: String, prefix: CharSequence?, postfix: CharSequence?, transform: ((Any?) -> CharSequence)?, mask: Int) =
        items.joinToString(separator, prefix ?: "", postfix ?: "", transform = transform)
}

/** kotlin.collections.EmptyList. */
object yx {
    @JvmField val EMPTY: List<Any?> = emptyList()
}

/** kotlin.text.Charsets. */
object zh {
    @JvmField val UTF_8 = Charsets.UTF_8
}

/** kotlin.io's closeFinally: closes, keeping the first failure. */
object ContextFactory {
    @JvmStatic fun closeSafely(closeable: Closeable?, cause: Throwable?) {
        if (cause == null) closeable?.close() else try { closeable?.close() } catch (e: Throwable) { cause.addSuppressed(e) }
    }
}

/** kotlin's lazy {}. */
class o91(initializer: Function0<Any?>) : Lazy<Any?> by lazy(initializer)
