/*
 * Adds a set-progress accessibility action to the list when the node has semantics and its config
 * holds a ProgressRange value, using that value's label as the action label.
 */
package unnamed;

public abstract class AccessibilityActions {
    public static final void addSetProgressAction(ActionList actions, SemanticsNode node) {
        ProgressAction progressAction;
        int n = CoroutineBuilders.hasSemantics(node) ? 1 : 0;
        if (n != 0) {
            Object obj = node.config.values.get(SemanticsProperties.ProgressRange);
            progressAction = (ProgressAction) (obj == null ? null : obj);
        } else {
            progressAction = null;
        }
        // No action is added when semantics are absent or the property is missing.
        if (progressAction != null) {
            AccessibilityActionCompat action = new AccessibilityActionCompat(null, android.R.id.accessibilityActionSetProgress, progressAction.label, null);
            actions.add(action);
        }
    }
}
