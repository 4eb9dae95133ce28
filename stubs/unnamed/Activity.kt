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
open class ComponentActivity : Activity() {
    private val launchers = ArrayList<ActivityResultLauncher>()

    fun registerForActivityResult(callback: Callable1, contract: RequestPermission) = ActivityResultLauncher(this, launchers.size, contract, callback).also { launchers += it }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        launchers.getOrNull(requestCode)?.let { it.callback.call(it.contract.parse(grantResults)) }
    }
}

/** ActivityResultLauncher of a permission request. */
class ActivityResultLauncher(private val activity: Activity, private val requestCode: Int, @JvmField val contract: RequestPermission, @JvmField val callback: Callable1) {
    fun launch(permission: String) = activity.requestPermissions(arrayOf(permission), requestCode)
}

/** ActivityResultContracts.RequestPermission. */
class RequestPermission(kind: Int) {
    fun parse(grantResults: IntArray) = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
}

/** The default light and dark scrims. */
object DefaultScrims {
    @JvmField val LIGHT = Color.argb(0xE6, 0xFF, 0xFF, 0xFF)
    @JvmField val DARK = Color.argb(0x80, 0x1B, 0x1B, 0x1B)
}

/** SystemBarStyle.auto's dark-mode test. */
class DarkModeDetector private constructor() {
    fun detect(resources: Any?): Any =
        ((resources as Resources).configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

    companion object {
        @JvmField val INSTANCE = DarkModeDetector()
    }
}

/** SystemBarStyle. */
class SystemBarStyle(@JvmField val lightScrim: Int, @JvmField val darkScrim: Int, @JvmField val detectDarkMode: DarkModeDetector) {
    fun scrim(dark: Boolean) = if (dark) darkScrim else lightScrim
}

/** EdgeToEdge by API level. */
abstract class EdgeToEdgeImpl {
    /**
     * Only layout flags and scrim colours are set here, unlike androidx.activity's EdgeToEdge,
     * which also sets light or dark status bar appearance through WindowInsetsControllerCompat.
     */
    open fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        @Suppress("DEPRECATION")
        view.systemUiVisibility = view.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = statusBarStyle.scrim(statusBarIsDark)
        window.navigationBarColor = navigationBarStyle.scrim(navigationBarIsDark)
    }

    open fun adjustLayoutInDisplayCutoutMode(window: Window) {}

    protected fun cutoutMode(window: Window, mode: Int) {
        window.attributes = window.attributes.apply { layoutInDisplayCutoutMode = mode }
    }
}
open class EdgeToEdgeApi23 : EdgeToEdgeImpl()
open class EdgeToEdgeApi26 : EdgeToEdgeApi23()
open class EdgeToEdgeApi28 : EdgeToEdgeApi26() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) = cutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
}
open class EdgeToEdgeApi29 : EdgeToEdgeApi28() {
    override fun setUp(statusBarStyle: SystemBarStyle, navigationBarStyle: SystemBarStyle, window: Window, view: View, statusBarIsDark: Boolean, navigationBarIsDark: Boolean) {
        super.setUp(statusBarStyle, navigationBarStyle, window, view, statusBarIsDark, navigationBarIsDark)
        AndroidApi.disableStatusBarContrast(window)
        AndroidApi.enforceNavigationBarContrast(window)
    }
}
class EdgeToEdgeApi30 : EdgeToEdgeApi29() {
    override fun adjustLayoutInDisplayCutoutMode(window: Window) = cutoutMode(window, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS)
}

/** ImmLeaksCleaner.Cleaner. */
abstract class ImeHelper {
    abstract fun isImeActive(imm: InputMethodManager): Boolean
    abstract fun getInputConnection(imm: InputMethodManager): Any?
    abstract fun getTargetView(imm: InputMethodManager): View?
}

/** ContextCompat. */
object ContextCompat {
    @JvmStatic fun checkSelfPermission(context: Context, permission: String) = context.checkSelfPermission(permission)
}

/** WindowInsetsControllerCompat by API level. */
abstract class WindowInsetsControllerImpl(@JvmField protected val window: Window) {
    abstract fun setAppearanceLightStatusBars(light: Boolean)
    abstract fun setAppearanceLightNavigationBars(light: Boolean)
}
open class WindowInsetsControllerApi23(window: Window) : WindowInsetsControllerImpl(window) {
    override fun setAppearanceLightStatusBars(light: Boolean) = flag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light)
    override fun setAppearanceLightNavigationBars(light: Boolean) {}

    @Suppress("DEPRECATION")
    protected fun flag(flag: Int, on: Boolean) {
        val view = window.decorView
        view.systemUiVisibility = if (on) view.systemUiVisibility or flag else view.systemUiVisibility and flag.inv()
    }
}
class WindowInsetsControllerApi26(window: Window) : WindowInsetsControllerApi23(window) {
    override fun setAppearanceLightNavigationBars(light: Boolean) = flag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, light)
}
class WindowInsetsControllerApi30(window: Window) : WindowInsetsControllerImpl(window) {
    override fun setAppearanceLightStatusBars(light: Boolean) = appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light)
    override fun setAppearanceLightNavigationBars(light: Boolean) = appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light)
    private fun appearance(mask: Int, on: Boolean) {
        window.insetsController?.setSystemBarsAppearance(if (on) mask else 0, mask)
    }
}
