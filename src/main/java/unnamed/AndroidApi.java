/*
 * Static one-line wrappers over Android platform calls for blend modes, canvas clearing, render
 * nodes, predefined vibrations, window contrast flags and force-dark, so callers reach these APIs
 * through plain static methods.
 */
package unnamed;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.RenderNode;
import android.os.VibrationEffect;
import android.view.View;
import android.view.Window;

public abstract class AndroidApi {
    public static void enforceNavigationBarContrast(Window window) {
        window.setNavigationBarContrastEnforced(true);
    }

    public static int xorBlendModeId() {
        // ordinal() is the enum's declaration position, so these ids follow BlendMode's declared
        // order rather than a separate platform constant.
        return BlendMode.XOR.ordinal();
    }

    public static void clearCanvas(Canvas canvas) {
        // Color 0 drawn with BlendMode.CLEAR wipes every pixel inside the current clip to
        // transparent.
        canvas.drawColor(0, BlendMode.CLEAR);
    }

    public static int plusBlendModeId() {
        return BlendMode.PLUS.ordinal();
    }

    public static int srcAtopBlendModeId() {
        return BlendMode.SRC_ATOP.ordinal();
    }

    public static BlendModeColorFilter createBlendModeColorFilter(int id, BlendMode mode) {
        // The int argument is used as the filter's color.
        return new BlendModeColorFilter(id, mode);
    }

    public static RenderNode createOverscrollRenderNode() {
        return new RenderNode("AndroidEdgeEffectOverscrollEffect");
    }

    public static VibrationEffect createTickVibration() {
        return VibrationEffect.createPredefined(2);
    }

    public static void doNothing() {
    }

    public static void setRenderNodeSize(RenderNode node, int width, int height) {
        // Bounds start at the top-left origin, so the node spans exactly width by height.
        node.setPosition(0, 0, width, height);
    }

    public static void disableForceDark(View view) {
        view.setForceDarkAllowed(false);
    }

    public static void disableStatusBarContrast(Window window) {
        window.setStatusBarContrastEnforced(false);
    }

    public static int dstAtopBlendModeId() {
        return BlendMode.DST_ATOP.ordinal();
    }

    public static VibrationEffect createDoubleClickVibration() {
        return VibrationEffect.createPredefined(1);
    }
}
