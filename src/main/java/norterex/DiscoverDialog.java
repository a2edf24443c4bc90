/*
 * Dialog that lets the user pick a window style and reports the choice through its close code and
 * its type field. Picking a style stores it and closes with 2. The preferences button carries 4
 * and Cancel carries -1. DiscoverAction reads both the code and the field in its close callback.
 */
package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

final class DiscoverDialog extends AbstractDialog {
    /**
     * Mutable and package-visible. It starts as the caller's type and is overwritten by the style
     * panel just before close(2), so callers compare it with the original type to see whether it
     * changed.
     */
    WindowType type;

    public DiscoverDialog(@NotNull WindowType type, @NotNull UiContext context) {
        super(2144, "discover", context);
        this.type = type;

        setTitle("Discover Other NorteRex Windows");
    }

    @Override
    protected void createDialogArea(@NotNull Shell parent) {
        final Composite panel = CompositeFactory.createComposite(parent);

        WindowStylePanel stylePanel = new WindowStylePanel(type, (Consumer<WindowType>) value -> {
            type = value;
            this.close(2);
        });
        final Control stylePart = stylePanel.createPanel(true, false, panel);

        ButtonArgs filter = ButtonArgs.defaults();
        stylePanel.setFilter(filter);
        filter.apply();

        final ButtonBar buttonBar = new ButtonBar(panel);
        buttonBar.add(new ButtonAction(this, "Change Default in Preferences", 4), ButtonType.AFFIRMATION);
        buttonBar.add(new ButtonAction(this, Translations.cancelLabel(), -1), ButtonType.CANCEL);

        DialogLayout.layout(
                stylePart,
                buttonBar.build(),
                panel
        );
    }
}
