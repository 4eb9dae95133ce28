// Stands in for Compose foundation's NoOpScrollScope (gestures package).
package androidx.compose.foundation.gestures

import unnamed.ScrollConsumer

object a {
    /** NoOpScrollScope: scrollBy returns what it is given. */
    @JvmField val a = ScrollConsumer { it }
}
