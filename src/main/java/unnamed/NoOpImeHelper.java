/*
 * Shared singleton ImeHelper that answers every query as if no input method were present:
 * inactive, with a null input connection and a null target view.
 */
package unnamed;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class NoOpImeHelper extends ImeHelper {
    public static final NoOpImeHelper INSTANCE = new NoOpImeHelper();

    @Override
    public final boolean isImeActive(InputMethodManager imm) {
        return false;
    }

    @Override
    public final Object getInputConnection(InputMethodManager imm) {
        return null;
    }

    @Override
    public final View getTargetView(InputMethodManager imm) {
        return null;
    }
}
