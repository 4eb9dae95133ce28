/*
 * Group node of a vector drawing tree that holds child nodes, a pivot-based transform and an
 * optional clip path. draw rebuilds the cached matrix and clip path only when their dirty flags
 * are set, pushes the canvas transform, applies matrix and clip, draws the children and restores
 * in a finally block. insertChild places a child, folds its colors into the group's single-color
 * tracking and attaches the shared invalidateCallback before invalidating.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class VectorGroup extends og1 {
    public final ArrayList children;
    public String name;
    public float rotation;
    public float pivotX;
    public float pivotY;
    public float scaleX;
    public float scaleY;
    public float translationX;
    public float translationY;
    public List clipPathData;
    public r7 clipPath;
    public InvalidateListener invalidateListener;
    public final InvalidateCallback invalidateCallback;
    public float[] transformMatrix;
    /**
     * Both dirty flags start true so the first draw builds the matrix and clip. Code that changes
     * the transform fields or clipPathData must set them again, or draw keeps using the cached
     * result.
     */
    public boolean matrixDirty;
    public boolean clipPathDirty;
    /**
     * Holds the one color shared by all solid brushes seen so far. Once colors differ or a
     * non-solid brush appears, colorUniform turns false and groupColor becomes UNSPECIFIED, and
     * nothing here turns it back on.
     */
    public long groupColor;
    public boolean colorUniform;

    public VectorGroup() {
        this.children = new ArrayList();
        this.name = "";
        this.scaleX = 1f;
        this.scaleY = 1f;
        this.matrixDirty = true;
        this.clipPathData = CollectionsKt.emptyList();
        this.clipPathDirty = true;
        this.invalidateCallback = new InvalidateCallback(18, this);
        this.groupColor = ColorValues.UNSPECIFIED;
        this.colorUniform = true;
    }

    @Override
    public final void draw(iw scope) {
        if (matrixDirty) {
            float[] tm = transformMatrix;
            if (tm == null) {
                tm = MatrixOps.identity();
                transformMatrix = tm;
            } else {
                MatrixOps.reset(tm);
            }
            // The order matters: moving to the pivot, rotating, scaling and moving back makes
            // rotation and scale act around (pivotX, pivotY). With no rotation and scale 1, a
            // point at the pivot lands at the pivot plus translation.
            MatrixOps.translate(tm, translationX + pivotX, translationY + pivotY);
            MatrixOps.rotateZ(tm, rotation);
            MatrixOps.scale(tm, scaleX, scaleY);
            MatrixOps.translate(tm, -pivotX, -pivotY);
            matrixDirty = false;
        }
        if (clipPathDirty) {
            List pathData = clipPathData;
            // An empty clip list leaves any existing path untouched; draw then skips clipping
            // because it also checks clipPathData.
            if (!pathData.isEmpty()) {
                r7 path = clipPath;
                if (path == null) {
                    path = CoroutineBuilders.createPath();
                    clipPath = path;
                }
                pf0.addPathNodes(pathData, path);
            }
            clipPathDirty = false;
        }
        DrawContext drawCtx = scope.getTextHelper();
        long size = drawCtx.getSize();
        // Pushing before the concat and clip, with the restore in finally, keeps this group's
        // transform and clip from reaching siblings even when a child's draw throws.
        drawCtx.transform().push();
        try {
            DrawContext canvasCtx = (DrawContext) ((DrawTarget) drawCtx.target).textHelper;
            float[] tm = transformMatrix;
            if (tm != null) {
                canvasCtx.transform().concat(tm);
            }
            r7 clip = clipPath;
            if (!clipPathData.isEmpty() && clip != null) {
                canvasCtx.transform().clipPath(clip);
            }
            ArrayList items = children;
            int n = items.size();
            for (int i = 0; i < n; i++) {
                ((og1) items.get(i)).draw(scope);
            }
        } finally {
            NodeApplier.restoreToCount(drawCtx, size);
        }
    }

    @Override
    public final InvalidateListener getInvalidateListener() {
        return invalidateListener;
    }

    @Override
    public final void setInvalidateListener(InvalidateCallback listener) {
        invalidateListener = listener;
    }

    public final void insertChild(int index, og1 node) {
        ArrayList items = children;
        // An existing index is overwritten, not shifted, and any index at or beyond size appends;
        // with size 3, index 5 lands at position 3.
        if (index < items.size()) {
            items.set(index, node);
        } else {
            items.add(node);
        }
        updateColorFrom(node);
        node.setInvalidateListener(invalidateCallback);
        invalidate();
    }

    public final void updateColor(long newColor) {
        // A newColor of 16L is ignored, and a groupColor of 16L is simply replaced by the first
        // color offered.
        if (colorUniform && newColor != 16L) {
            long current = groupColor;
            if (current == 16L) {
                groupColor = newColor;
                return;
            }
            // Only red, green and blue are compared, so two colors that differ just in alpha keep
            // the group uniform with its first color.
            if (ColorValues.red(current) != ColorValues.red(newColor)
                    || ColorValues.green(current) != ColorValues.green(newColor)
                    || ColorValues.blue(current) != ColorValues.blue(newColor)) {
                colorUniform = false;
                groupColor = ColorValues.UNSPECIFIED;
            }
        }
    }

    public final void updateColorFrom(og1 node) {
        if (node instanceof iq0) {
            iq0 path = (iq0) node;
            nf fill = path.fill;
            // A null fill or stroke is skipped; an x61 brush contributes its color, and any other
            // brush type ends uniformity.
            if (colorUniform && fill != null) {
                if (fill instanceof x61) {
                    updateColor(((x61) fill).color);
                } else {
                    colorUniform = false;
                    groupColor = ColorValues.UNSPECIFIED;
                }
            }
            nf stroke = path.stroke;
            if (colorUniform && stroke != null) {
                if (stroke instanceof x61) {
                    updateColor(((x61) stroke).color);
                } else {
                    colorUniform = false;
                    groupColor = ColorValues.UNSPECIFIED;
                }
            }
        } else if (node instanceof VectorGroup) {
            VectorGroup group = (VectorGroup) node;
            // A nested group merges only if both it and this group are still uniform.
            if (group.colorUniform && colorUniform) {
                updateColor(group.groupColor);
            } else {
                colorUniform = false;
                groupColor = ColorValues.UNSPECIFIED;
            }
        }
    }

    @Override
    public final String toString() {
        // The name is followed directly by a tab and each child's text, with one child per line.
        StringBuilder sb = new StringBuilder();
        sb.append("VGroup: ");
        sb.append(name);
        ArrayList items = children;
        int n = items.size();
        for (int i = 0; i < n; i++) {
            og1 node = (og1) items.get(i);
            sb.append("\t");
            sb.append(node.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
