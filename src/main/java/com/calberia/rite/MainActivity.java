package com.calberia.rite;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import unnamed.a0;
import unnamed.ek1;
import unnamed.fk1;
import unnamed.gf1;
import unnamed.gk1;
import unnamed.h80;
import unnamed.i80;
import unnamed.ih0;
import unnamed.m01;
import unnamed.mn;
import unnamed.p2;
import unnamed.p91;
import unnamed.pf0;
import unnamed.qf0;
import unnamed.rf0;
import unnamed.rw;
import unnamed.sw;
import unnamed.tw;
import unnamed.um;
import unnamed.uw;
import unnamed.v2;
import unnamed.vm;
import unnamed.vw;
import unnamed.w2;
import unnamed.wm;
import unnamed.ww;

public final class MainActivity extends um {
    /**
     * Launchers are registered as field initializers, during construction, because result
     * launchers must be registered before the activity starts.
     */
    public final v2 callPhoneLauncher = h(new w2(1, this), new p2(2));
    public final v2 accessibilityLauncher = h(new a0(10), new p2(2));

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        i80 edgeToEdge;
        super.onCreate(savedInstanceState);
        int i = rw.a;
        m01 darkModeDetector = m01.q;
        // Status bar colors are both 0; the navigation bar uses rw.a for light and rw.b for dark,
        // both switched by darkModeDetector.
        p91 statusBarStyle = new p91(0, 0, darkModeDetector);
        View decorView = getWindow().getDecorView();
        int scrimColor = rw.a;
        int darkScrimColor = rw.b;
        p91 navigationBarStyle = new p91(scrimColor, darkScrimColor, darkModeDetector);
        Window window = getWindow();
        Resources resources = decorView.getResources();
        resources.getClass();
        boolean booleanValue = ((Boolean) darkModeDetector.g(resources)).booleanValue();
        Resources resources2 = decorView.getResources();
        resources2.getClass();
        boolean booleanValue2 = ((Boolean) darkModeDetector.g(resources2)).booleanValue();
        // The edge-to-edge implementation is picked by API level: 30 and up, 29, 28, 26 and up,
        // else the oldest fallback.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 30) {
            edgeToEdge = new ww();
        } else if (sdkInt >= 29) {
            edgeToEdge = new vw();
        } else if (sdkInt >= 28) {
            edgeToEdge = new uw();
        } else if (sdkInt >= 26) {
            edgeToEdge = new tw();
        } else {
            edgeToEdge = new sw();
        }
        window.getClass();
        edgeToEdge.W(statusBarStyle, navigationBarStyle, window, decorView, booleanValue, booleanValue2);
        edgeToEdge.v(getWindow());
        Window window2 = getWindow();
        getWindow().getDecorView();
        // The insets controller is likewise chosen by API level: 30 and up, 26 and up, otherwise
        // the base one.
        ih0 insetsController = Build.VERSION.SDK_INT >= 30 ? new gk1(window2) : sdkInt >= 26 ? new fk1(window2) : new ek1(window2);
        insetsController.G(false);
        insetsController.F(false);
        // Asked on every launch until granted; results go to the field launchers.
        if (h80.v(this, "android.permission.CALL_PHONE") != 0) {
            this.callPhoneLauncher.e0("android.permission.CALL_PHONE");
        }
        // This request is only made on API 33 and above.
        if (sdkInt >= 33 && h80.v(this, "android.permission.ACCESSIBILITY_SERVICE") != 0) {
            this.accessibilityLauncher.e0("android.permission.ACCESSIBILITY_SERVICE");
        }
        wm content = gf1.f;
        ViewGroup.LayoutParams layoutParams = vm.a;
        // Reuse an existing compose view if the content frame already holds one
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        mn existingView = childAt instanceof mn ? (mn) childAt : null;
        // An attached compose view just gets new content; returning early skips the owner tags and
        // setContentView, which it already went through.
        if (existingView != null) {
            existingView.setParentCompositionContext(null);
            existingView.setContent(content);
            return;
        }
        mn composeView = new mn(this);
        composeView.setParentCompositionContext(null);
        composeView.setContent(content);
        View rootView = getWindow().getDecorView();
        // Owners are tagged only when absent, and before setContentView, so the compose view finds
        // lifecycle, view model store and saved state owners as soon as it attaches.
        if (pf0.o(rootView) == null) {
            rootView.setTag(R.id.view_tree_lifecycle_owner, this);
        }
        if (rf0.z(rootView) == null) {
            rootView.setTag(R.id.view_tree_view_model_store_owner, this);
        }
        if (qf0.t(rootView) == null) {
            rootView.setTag(R.id.view_tree_saved_state_registry_owner, this);
        }
        setContentView(composeView, layoutParams);
    }
}
