/*
 * Preference page that pairs a compare chooser, built over the FIRST and SECOND chooser keys, with
 * two checkboxes for the working-tree and chooser-dialog options of a CompareSettings.
 * createContent must run before applySettings or save, because the checkboxes exist only after it.
 * save then writes the chooser's state and both checkbox values back into the same settings object
 * the page was built from.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public final class ComparePreferencesPage implements SettingsPage {
    private final CompareSettings settings;
    private final CompareChooser compareOwner;
    private CheckBox compareWorkingTreeBox;
    private CheckBox showChooserBox;

    public ComparePreferencesPage(CompareSettings settings, int labelStyle, UiContext context) {
        this.settings = settings;
        this.compareOwner = new CompareChooser(settings, context, labelStyle, true, List.of(ChooserKeys.FIRST, ChooserKeys.SECOND));
    }

    @Override
    public String getTitle() {
        return CompareTexts.title();
    }

    @Override
    public @NotNull Control createContent(@NotNull Composite parent) {
        Composite content = CompositeFactory.createComposite(parent);
        // The chooser's control is created inside the shared composite and laid out as its own
        // group before the checkboxes.
        Control compareContent = this.compareOwner.createContent(content);

        this.compareWorkingTreeBox = new CheckBox("Compare with working tree, even if all changes are staged", content);
        this.compareWorkingTreeBox.setSelected(this.settings.isCompareWorkingTree());

        this.showChooserBox = new CheckBox("Show chooser dialog if multiple entries match", content);
        this.showChooserBox.setSelected(this.settings.isShowChooser());


        DialogBuilder builder = DialogBuilder.create(content);
        builder.addControl(compareContent);
        builder.endGroup();
        builder.addCheckBox(this.compareWorkingTreeBox);
        builder.newLine();
        builder.addCheckBox(this.showChooserBox);
        return content;
    }

    @Override
    public void applySettings(@NotNull ButtonArgs buttons) {
        this.compareWorkingTreeBox.applySettings(buttons);
        this.showChooserBox.applySettings(buttons);
        this.compareOwner.applySettings(buttons);
    }

    /**
     * Reads the live widget state, not the values loaded at creation, so unsaved toggles are what
     * get stored.
     */
    public void save() {
        this.compareOwner.saveTo(this.settings);
        this.settings.setCompareWorkingTree(this.compareWorkingTreeBox.isSelected());
        this.settings.setShowChooser(this.showChooserBox.isSelected());
    }
}
