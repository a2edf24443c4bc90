package norterex;

import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A status text that the label it is bound to shows; it may be set from any thread.
 */
final class StatusText {
    @NotNull
    private String text = "";
    @Nullable
    private Label label;

    synchronized void setText(@Nullable String text) {
        this.text = text != null ? text : "";
        update();
    }

    synchronized void bind(@NotNull Label label) {
        this.label = label;
        update();
    }

    private void update() {
        final Label label = this.label;
        final String text = this.text;
        if (label == null || label.isDisposed()) {
            return;
        }
        label.getDisplay().asyncExec(() -> {
            if (!label.isDisposed()) {
                label.setText(text);
                label.getParent().layout();
            }
        });
    }
}
