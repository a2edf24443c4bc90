/*
 * Wizard page with one checkbox that turns background rewording of marked commit messages on or
 * off, shown above an illustration and a bullet list of the supported markers. The checkbox starts
 * from the flag given to the constructor. saveSettings passes the current state to the wizard
 * through setGenerateMessages before the base class continues saving.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.IconRegistry;

final class CommitRewordingPage extends WizardPage {

    private final boolean enabled;
    private CheckBox checkbox;

    public CommitRewordingPage(@NotNull AiSetupWizard wizard, boolean enabled) {
        super("Commit Rewording", wizard);

        this.enabled = enabled;
    }

    @Override
    public String getDescription() {
        return "NorteRex can reword commit messages in the background when using special markers.";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite panel = CompositeFactory.createComposite(parent);

        this.checkbox = new CheckBox("Enable commit rewording", panel);
        // Starts from the value the wizard supplied.
        this.checkbox.setSelected(this.enabled);

        Label imageLabel = new Label(panel, 0);
        imageLabel.setImage(IconRegistry.getAiSetupRewording());

        // Only the checkbox is registered before finish() is called.
        ButtonArgs buttons = ButtonArgs.create();
        this.checkbox.addTo(buttons);
        buttons.finish();

        // Three rows are placed in column 0: the checkbox, the image and the marker description,
        // with a gap after the first two.
        GridBuilder layout = GridBuilder.create(panel);
        ColumnSpec columns = new ColumnSpec();
        layout.beginColumns();
        layout.addColumn();
        layout.setColumnSpec(0, columns);
        layout.addColumn();
        layout.setColumnSpec(0, columns);

        layout.addRow();
        layout.add(this.checkbox, layout.lastRow(), 0);
        layout.addGap();

        layout.addRow();
        layout.addAligned(imageLabel, layout.lastRow(), 0, Alignment.BEGIN, Alignment.BEGIN);
        layout.addGap();

        /* description */
        String description = "- Use '@ai' to reword the entire commit message.\n" +
                "- 'WIP' will describe Work in Progress with an AI generated commit message.\n" +
                "- You can always enable or disable AI commit rewording features from the hamburger menu.\n";
        Control descriptionControl = CompositeFactory.createDescription(description, panel);

        layout.addRow();
        layout.addAligned(descriptionControl, layout.lastRow(), 0, Alignment.BEGIN, Alignment.BEGIN);

        return panel;
    }

    @Override
    protected void saveSettings(@NotNull Runnable onComplete) {
        // The flag is stored on the wizard first, so it is already set when the base save runs and
        // later calls onComplete.
        AiSetupWizard wizard = (AiSetupWizard) this.getWizard();
        wizard.setGenerateMessages(this.checkbox.isSelected());
        super.saveSettings(onComplete);
    }
}
