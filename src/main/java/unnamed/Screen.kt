/*
 * Builds the settings screen's content from the composer passed to each renderer. Text lines all
 * go through one helper that takes its colours from AppTextStyles, looked up through
 * AppTextStyleKey.local. MainContent picks which ContentRenderer kinds appear, depending on
 * RiteApp's keystore check. ButtonGroup and ButtonRow draw the command list and the version line.
 * The file also holds RiteApp's lazy values and the handlers for two permission results.
 */
package unnamed

import android.widget.Toast
import com.calberia.rite.MainActivity
import com.calberia.rite.RiteApp
import java.security.KeyStore

// The app's settings screen: its root content, theme and composables.

/** The theme's colours (Color longs). */
class AppTextStyles(
    @JvmField val primaryText: Long,
    @JvmField val secondaryText: Long,
    @JvmField val dangerText: Long,
    @JvmField val warningText: Long,
    @JvmField val accent: Long,
)

object AppTextStyleKey {
    /**
     * The block gives the default styles used when nothing overrides them.
     */
    @JvmField val local = d81 {
        AppTextStyles(ColorValues.of(0xFF1C1B1F.toInt()), ColorValues.of(0xFF5F5E66.toInt()), ColorValues.of(0xFFB3261E.toInt()), ColorValues.of(0xFF9A5B00.toInt()), ColorValues.of(0xFF3F51B5.toInt()))
    }
}

private fun styles(composer: tn) = composer.k(AppTextStyleKey.local) as AppTextStyles
private fun app(composer: tn) = composer.host!!.context.applicationContext as RiteApp

/** Text with the colour, size and weight given (mask: only text, colour, size and weight set). */
private fun text(composer: tn, text: String, color: Long, size: Int, bold: Boolean) =
    pc1.b(text, null, color, rf0.E(size), if (bold) FontWeight.i else null, 0L, 0L, 0, false, 0, 0, null, composer, 0, 0, if (bold) 131026 else 131058)

/** The root content: the theme's surface around the settings sections. */
object MainContent {
    @JvmField val content = ComposableLambdaImpl { composer, _ ->
        ComposableLambda(styles(composer as tn).primaryText, null, Content { c, _ ->
            val keystoreUsable = app(c as tn).keystoreUsable.value == true
            // Kinds render in list order. A usable keystore gives 20, 12, 14, 21, 0, 1; otherwise
            // 16 is inserted after 20, and a null check result counts as unusable.
            for (kind in listOf(20) + (if (keystoreUsable) emptyList() else listOf(16)) + listOf(12, 14, 21, 0, 1)) ContentRenderer(kind).c(null, c, 0)
        }).invoke(composer, 0)
    }
}

object CoroutineBuilders {
    /** A screen or section title. */
    @JvmStatic fun title(text: String, composer: tn, changed: Int) = text(composer, text, styles(composer).primaryText, 22, true)

    /** SemanticsNode.enabled(). */
    @JvmStatic fun hasSemantics(node: SemanticsNode) = !node.config.values.containsKey(SemanticsProperties.Disabled)

    /** Path(). */
    @JvmStatic fun createPath() = r7()
}

object SectionHeader {
    /**
     * Drawn at size 18 in bold, smaller than a screen title.
     */
    @JvmStatic fun render(changed: Int, composer: tn) = text(composer, "Commands", styles(composer).primaryText, 18, true)
}

/** The stored commands, one line each, or the empty-list message. */
object ButtonGroup {
    @JvmStatic fun render(changed: Int, composer: tn) {
        // Reloads the store on each render, so the list shows the preferences as they are now
        // rather than a cached map.
        val commands = app(composer).commandStore.apply { reload() }.commands
        // With no commands only the empty-list message renders, because the loop below has nothing
        // to draw.
        if (commands.isEmpty()) ContentRenderer(7).c(null, composer, 0)
        // Entries come sorted by name, since CommandStore keeps a sorted map.
        for ((name, value) in commands) text(composer, "$name → $value", styles(composer).primaryText, 14, false)
    }
}

/** The version line. */
object ButtonRow {
    @JvmStatic fun render(changed: Int, composer: tn) = renderContent(changed, composer)
    /**
     * The line is the fixed app name followed by whatever versionName holds.
     */
    @JvmStatic fun renderContent(changed: Int, composer: tn) = text(composer, "Rite ${app(composer).versionName.value}", styles(composer).secondaryText, 14, false)
}

/** RiteApp's lazies: 3 whether the Android Keystore is usable, 4 the version name (the manifest's). */
class AppLazyInitializer(private val kind: Int) : () -> Any? {
    /**
     * Kind 3 reports whether loading the Android Keystore throws; any other kind returns the fixed
     * text 1.0.
     */
    override fun invoke(): Any? = if (kind == 3) {
        try {
            KeyStore.getInstance("AndroidKeyStore").load(null)
            true
        } catch (e: Exception) {
            false
        }
    } else "1.0"
}

/** The CALL_PHONE result: a refusal is explained. */
class CallPhoneResultCallback(kind: Int, private val activity: MainActivity) : Callable1 {
    override fun call(value: Any?) {
        // Both null and false show the explanation; only true is silent.
        if (value != true) Toast.makeText(activity, "Phone permission denied. Go to Settings → Apps → Rite → Permissions → Phone → Allow", Toast.LENGTH_LONG).show()
    }
}

/** The accessibility-permission result: the service is turned on in the system settings, so nothing follows. */
class AccessibilityResultCallback(kind: Int) : Callable1 {
    override fun call(value: Any?) = Unit
}
