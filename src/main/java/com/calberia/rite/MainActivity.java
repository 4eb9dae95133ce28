/*
 * Single activity that sets up the window and shows the compose UI. It makes the window
 * edge-to-edge through a strategy picked by API level and turns off the light appearance of both
 * system bars. It requests CALL_PHONE when that permission is not held, and on API 33 and above
 * also ACCESSIBILITY_SERVICE. Finally it installs MainContent in a ComposeView, reusing one
 * already in the content frame. The two result launchers are created in field initializers, during
 * construction, so they exist before onCreate calls launch.
 */
package com.calberia.rite;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import unnamed.AccessibilityResultCallback;
import unnamed.ActivityResultLauncher;
import unnamed.CallPhoneResultCallback;
import unnamed.ComponentActivity;
import unnamed.ComposableLambdaImpl;
import unnamed.ComposeView;
import unnamed.ContentLayoutParams;
import unnamed.ContextCompat;
import unnamed.DarkModeDetector;
import unnamed.DefaultScrims;
import unnamed.EdgeToEdgeApi23;
import unnamed.EdgeToEdgeApi26;
import unnamed.EdgeToEdgeApi28;
import unnamed.EdgeToEdgeApi29;
import unnamed.EdgeToEdgeApi30;
import unnamed.EdgeToEdgeImpl;
import unnamed.MainContent;
import unnamed.RequestPermission;
import unnamed.SystemBarStyle;
import unnamed.ViewTreeSavedStateRegistryOwner;
import unnamed.WindowInsetsControllerApi23;
import unnamed.WindowInsetsControllerApi26;
import unnamed.WindowInsetsControllerApi30;
import unnamed.WindowInsetsControllerImpl;
import unnamed.pf0;
import unnamed.rf0;

public final class MainActivity extends ComponentActivity {
    /**
     * registerForActivityResult must be called before the activity reaches STARTED; a field
     * initializer meets that, while a later call would throw.
     */
    public final ActivityResultLauncher callPhoneLauncher = registerForActivityResult(new CallPhoneResultCallback(1, this), new RequestPermission(2));
    public final ActivityResultLauncher accessibilityLauncher = registerForActivityResult(new AccessibilityResultCallback(10), new RequestPermission(2));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeImpl edgeToEdge;
        super.onCreate(savedInstanceState);
        DarkModeDetector darkModeDetector = DarkModeDetector.INSTANCE;
        // Status bar colors are both 0; the navigation bar uses DefaultScrims.LIGHT for light and
        // DefaultScrims.DARK for dark, both switched by darkModeDetector.
        SystemBarStyle statusBarStyle = new SystemBarStyle(0, 0, darkModeDetector);
        View decorView = getWindow().getDecorView();
        int scrimColor = DefaultScrims.LIGHT;
        int darkScrimColor = DefaultScrims.DARK;
        SystemBarStyle navigationBarStyle = new SystemBarStyle(scrimColor, darkScrimColor, darkModeDetector);
        Window window = getWindow();
        Resources resources = decorView.getResources();
        // Both detect calls read the same decor view resources, so the two flags come out equal;
        // setUp still takes them as separate parameters.
        boolean statusBarIsDark = ((Boolean) darkModeDetector.detect(resources)).booleanValue();
        Resources resources2 = decorView.getResources();
        boolean navigationBarIsDark = ((Boolean) darkModeDetector.detect(resources2)).booleanValue();
        // Picks the newest strategy whose level is met. For example, API 29 gets EdgeToEdgeApi29,
        // API 27 gets EdgeToEdgeApi26, and anything below 26 gets EdgeToEdgeApi23.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            edgeToEdge = new EdgeToEdgeApi30();
        } else if (sdkInt >= 29) {
            edgeToEdge = new EdgeToEdgeApi29();
        } else if (sdkInt >= 28) {
            edgeToEdge = new EdgeToEdgeApi28();
        } else if (sdkInt >= 26) {
            edgeToEdge = new EdgeToEdgeApi26();
        } else {
            edgeToEdge = new EdgeToEdgeApi23();
        }
        edgeToEdge.setUp(statusBarStyle, navigationBarStyle, window, decorView, statusBarIsDark, navigationBarIsDark);
        // The cutout mode is applied after setUp, on the same window.
        edgeToEdge.adjustLayoutInDisplayCutoutMode(getWindow());
        Window window2 = getWindow();
        // Same tiering for the insets controller: 30 and up, 26 to 29, else the API 23 version.
        WindowInsetsControllerImpl insetsController = Build.VERSION.SDK_INT >= 30 ? new WindowInsetsControllerApi30(window2) : sdkInt >= 26 ? new WindowInsetsControllerApi26(window2) : new WindowInsetsControllerApi23(window2);
        // False for both bars is set unconditionally, so the dark-mode result above does not
        // change icon appearance.
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);
        // checkSelfPermission returns 0 when granted, so any other value triggers a request
        // through the launcher registered at construction.
        if (ContextCompat.checkSelfPermission(this, "android.permission.CALL_PHONE") != 0) {
            this.callPhoneLauncher.launch("android.permission.CALL_PHONE");
        }
        // The sdkInt check comes first, so the second permission is checked and requested only on
        // API 33 and above.
        if (sdkInt >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESSIBILITY_SERVICE") != 0) {
            this.accessibilityLauncher.launch("android.permission.ACCESSIBILITY_SERVICE");
        }
        ComposableLambdaImpl content = MainContent.content;
        ViewGroup.LayoutParams layoutParams = ContentLayoutParams.DEFAULT;
        // Reuse an existing compose view if the content frame already holds one
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeView existingView = childAt instanceof ComposeView ? (ComposeView) childAt : null;
        // The reuse path returns early, so it skips both the owner tags and setContentView.
        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(content);
            return;
        }
        ComposeView composeView = new ComposeView(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);
        View rootView = getWindow().getDecorView();
        // Each owner tag is written only when its lookup on the decor view returns null, so an
        // owner already present is kept, not replaced.
        if (pf0.o(rootView) == null) {
            rootView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (rf0.z(rootView) == null) {
            rootView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (ViewTreeSavedStateRegistryOwner.get(rootView) == null) {
            rootView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        // Called only after the owner tags are in place on the decor view.
        setContentView(composeView, layoutParams);
    }
}
