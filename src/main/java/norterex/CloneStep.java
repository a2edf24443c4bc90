/*
 * One clone phase: its title, the progress node that selects it (null if generic), and the
 * indicator the view assigns.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class CloneStep {
    final String title;
    final ProgressNode target;
    StatusIndicator indicator;

    public CloneStep(String str, @Nullable ProgressNode progressNode) {
        this.title = str;
        this.target = progressNode;
    }
}
