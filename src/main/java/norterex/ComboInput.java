/*
 * Keeps option texts in two sorted maps under one lock. After every change it shows the text of
 * the greatest regular key, falls back to the greatest default key, and shows empty text when both
 * maps are empty. The label itself is updated on the UI thread.
 */
package norterex;

import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A label showing the text of the highest option that has one; default options are shown only when no other
 * option has a text. Options may be set from any thread.
 */
final class ComboInput implements ComboControl {
    private final Label label;
    private final TreeMap<Comparable, String> texts = new TreeMap<>();
    private final TreeMap<Comparable, String> defaults = new TreeMap<>();

    ComboInput(@NotNull String text, @NotNull Composite parent) {
        label = new Label(parent, SWT.NONE);
        // Sizing the label while it holds the given text makes it wide enough for that text; it
        // stays blank until an option supplies one.
        label.setText(text);
        FormBuilder.applyFont(label);
        ControlSizes.fixSize(label);
        label.setText("");
    }

    @Override
    public Control getControl() {
        return label;
    }

    @Override
    public void setOption(Comparable option, @Nullable String name, boolean isDefault) {
        final String text;
        synchronized (texts) {
            // Removing the option from both maps lets it move between default and regular, and a
            // null name simply removes it.
            texts.remove(option);
            defaults.remove(option);
            if (name != null) {
                (isDefault ? defaults : texts).put(option, name);
            }
            final Map.Entry<Comparable, String> shown = !texts.isEmpty() ? texts.lastEntry() : defaults.lastEntry();
            text = shown != null ? shown.getValue() : "";
        }
        UiThread.execute(() -> {
            if (!label.isDisposed()) {
                label.setText(StringUtil.toDisplayText(text));
            }
        }, label);
    }
}
