// Stand-in for androidx.activity (ComponentActivity, permission launchers, enableEdgeToEdge,
// ImmLeaksCleaner) and androidx.core (ContextCompat, WindowInsetsControllerCompat), over the
// platform's own Activity and Window calls.
package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.Window
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

/** ComponentActivity: permission launchers get their results by request code. */
open class um : Activity() {
    private val launchers = ArrayList<v2>()

    fun h(callback: Callable1, contract: p2) = v2(this, launchers.size, contract, callback).also { launchers += it }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        launchers.getOrNull(requestCode)?.let { it.callback.call(it.contract.parse(grantResults)) }
    }
}

/** ActivityResultLauncher of a permission request. */
class v2(private val activity: Activity, private val requestCode: Int, @JvmField val contract: p2, @JvmField val callback: Callable1) {
    fun e0(permission: String) = activity.requestPermissions(arrayOf(permission), requestCode)
}

/** ActivityResultContracts.RequestPermission. */
class p2(kind: Int) {
    fun parse(grantResults: IntArray) = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
}

/** The default light and dark scrims. */
object rw {
    @JvmField val a = Color.argb(0xE6, 0xFF, 0xFF, 0xFF)
    @JvmField val b = Color.argb(0x80, 0x1B, 0x1B, 0x1B)
}

/** SystemBarStyle.auto's dark-mode test. */
class m01 private constructor() {
    fun g(resources: Any?): Any =
        ((resources as Resources).configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    companion object {
        @JvmField val q = m01()
    }
}

/** SystemBarStyle. */
class p91(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detectDarkMode: m01) {
    fun scrim(dark: Boolean) = if (dark) darkScrim else lightScrim
}

/** EdgeToEdge by API level: sw 23, tw 26, uw 28, vw 29, ww 30. */
abstract class i80 {
    open fun W(statusBarStyle: p91, navigationBarStyle: p91, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        @Suppress("DEPRECATION")
        view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = statusBarStyle.scrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.scrim(navigationBarIsDark)
    }

    open fun v(window: Window) {}

    protected fun cutoutMode(window: Window, mode: Int) {
        window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = mode }
    }
}
open class sw : i80()
open class tw : sw()
open class uw : tw() {
    override fun v(window: Window) = cutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
}
open class vw : uw() {
    override fun W(statusBarStyle: p91, navigationBarStyle: p91, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        super.W(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        AndroidApi.disableStatusBarContrast(window)
        AndroidApi.enforceNavigationBarContrast(window)
    }
}
class ww : vw() {
    override fun v(window: Window) = cutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
}

/** ImmLeaksCleaner.Cleaner. */
abstract class ImeHelper {
    abstract fun isImeActive(imm: InputMethodManager): Boolean
    abstract fun getInputConnection(imm: InputMethodManager): Any?
    abstract fun getTargetView(imm: InputMethodManager): View?
}

/** ContextCompat. */
object h80 {
    @JvmStatic fun v(context: Context, permission: String) = context.checkSelfPermission(permission)
}

/** WindowInsetsControllerCompat: G light status bars, F light navigation bars; gk1 30, fk1 26, ek1 23. */
abstract class ih0(@JvmField protected val window: Window) {
    abstract fun G(light: Boolean)
    abstract fun F(light: Boolean)
}
open class ek1(window: Window) : ih0(window) {
    override fun G(light: Boolean) = flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
    override fun F(light: Boolean) {}

    @Suppress("DEPRECATION")
    protected fun flag(flag: Int, on: Boolean) {
        val view = window.decorView
        view.systemUiVisibility = if (on) view.systemUiVisibility or flag else view.systemUiVisibility and flag.inv()
    }
}
class fk1(window: Window) : ek1(window) {
    override fun F(light: Boolean) = flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
}
class gk1(window: Window) : ih0(window) {
    override fun G(light: Boolean) = appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light)
    override fun F(light: Boolean) = appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light)
    private fun appearance(mask: Int, on: Boolean) {
        window.insetsController?.setSystemBarsAppearance(if (on) mask else 0, mask)
    }
}
