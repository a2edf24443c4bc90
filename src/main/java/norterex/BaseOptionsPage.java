/*
 * Builds a settings page for the external conflict tool around a CompareChooser configured with
 * the first, second, base and merged file keys. createContent lays out a grid and calls
 * createControls, where subclasses add their own options after the chooser. applySettings forwards
 * the button arguments to the chooser, and storeSettings writes the chooser's state back into the
 * tool settings.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A settings page for the external tool that solves conflicts: the tool chooser on top, the subclass' options below.
 */
public abstract class BaseOptionsPage implements SettingsPage {
    @NotNull
    private final ToolSettings settings;
    @NotNull
    private final CompareChooser chooser;

    protected BaseOptionsPage(@NotNull ToolSettings settings, int labelStyle, boolean allowBuiltIn, @NotNull UiContext context) {
        this.settings = settings;
        // The four keys name the files that the tool's command line can refer to.
        this.chooser = new CompareChooser(settings, context, labelStyle, allowBuiltIn, List.of(ChooserKeys.FIRST, ChooserKeys.SECOND, ChooserKeys.BASE, ChooserKeys.MERGED));
    }

    @Override
    public String getTitle() {
        return settings.getTitle();
    }

    @NotNull
    @Override
    public Control createContent(@NotNull Composite parent) {
        final Composite content = CompositeFactory.createComposite(parent);
        final GridBuilder grid = GridBuilder.create(content);
        createControls(content, grid);
        return content;
    }

    protected void createControls(Composite parent, GridBuilder grid) {
        // Subclasses overriding this method call super to keep the chooser on the page.
        grid.addControl(chooser.createContent(parent), 0, 0, 1, 3);
    }

    @Override
    public void applySettings(@NotNull ButtonArgs buttons) {
        chooser.applySettings(buttons);
    }

    public void storeSettings() {
        // Nothing reaches the settings object until this is called.
        chooser.saveTo(settings);
    }
}
