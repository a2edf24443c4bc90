/*
 * Wizard page with one checkbox that turns background commit explanation on or off, shown above an
 * illustration and a bullet list describing the feature. The checkbox starts from the flag given
 * to the constructor. saveSettings passes the current state to the wizard through
 * setExplainEnabled before the base class continues saving with the same callback.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.IconRegistry;

final class CommitExplainPage extends WizardPage {

    private final boolean enabled;
    private CheckBox checkbox;

    public CommitExplainPage(@NotNull AiSetupWizard wizard, boolean enabled) {
        super("Explain Commits", wizard);

        this.enabled = enabled;
    }

    @Override
    public String getDescription() {
        return "NorteRex can explain individual commits or commit ranges in the background. Results are stored in Git notes.";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite panel = CompositeFactory.createComposite(parent);

        this.checkbox = new CheckBox("Enable commit explanation", panel);
        // Starts from the value the wizard supplied.
        this.checkbox.setSelected(this.enabled);

        Label imageLabel = new Label(panel, 0);
        imageLabel.setImage(IconRegistry.getAiSetupExplaining());

        // Only the checkbox is registered before finish() is called.
        ButtonArgs buttons = ButtonArgs.create();
        this.checkbox.addTo(buttons);
        buttons.finish();

        // Three rows are placed in column 0: the checkbox, the image and the description, with a
        // gap after the first two.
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
        String description = "- Select one or more commits to generate a natural language explanation.\n" +
                "- For multiple commits, explanations are generated in the background and saved in Git Notes.\n" +
                "- Select two different branches to generate an explanation of their differences.\n";
        // Each "- " line of the text forms one bullet of the description.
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
        wizard.setExplainEnabled(this.checkbox.isSelected());
        super.saveSettings(onComplete);
    }
}
