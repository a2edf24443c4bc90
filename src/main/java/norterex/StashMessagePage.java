package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.IconRegistry;

final class StashMessagePage extends WizardPage {
    private final boolean enabled;
    private CheckBox enableButton;

    public StashMessagePage(@NotNull AiSetupWizard wizard, boolean enabled) {
        super("Stash Messages", wizard);
        this.enabled = enabled;
    }

    @Override
    public String getDescription() {
        return "NorteRex can automatically generate stash messages.";
    }

    @Override
    public @NotNull Control createControl(@NotNull Composite composite) {
        Composite panel = CompositeFactory.createComposite(composite);
        enableButton = new CheckBox("Enable automatic stash messages", panel);
        enableButton.setChecked(enabled);
        Label iconLabel = new Label(panel, 0);
        iconLabel.setImage(IconRegistry.getAiSetupStashing());
        ButtonArgs buttonArgs = ButtonArgs.create();
        enableButton.register(buttonArgs);
        buttonArgs.update();
        GridBuilder grid = GridBuilder.forComposite(panel);
        ColumnSpec spacer = new ColumnSpec();
        grid.startColumns();
        grid.addColumn();
        grid.setColumnSpec(0, spacer);
        grid.addColumn();
        grid.setColumnSpec(0, spacer);
        grid.startRow();
        grid.add(enableButton, grid.startRow(), 0);
        grid.endRow();
        grid.startRow();
        grid.add(iconLabel, grid.startRow(), 0, Alignment.BEGIN, Alignment.BEGIN);
        grid.endRow();
        grid.startRow();
        grid.add(CompositeFactory.createLabel("- Leave the stash message blank to enable auto-generation.\n- NorteRex will generate a message and safely update the stash in the background.\n- You can always enable or disable AI stash rewording in the Save Stash dialog.\n", panel), grid.startRow(), 0, Alignment.BEGIN, Alignment.BEGIN);
        return panel;
    }

    @Override
    protected void onLeave(@NotNull Runnable runnable) {
        ((AiSetupWizard) getWizard()).setStashEnabled(enableButton.isChecked());
        super.onLeave(runnable);
    }
}
