/*
 * Extends the base confirmation dialog with a confirmation checkbox and a warning label beneath
 * its normal content, laid out in a two-column grid. The confirm button stays disabled until the
 * user ticks the checkbox. From then on, a selection listener keeps the button's state equal to
 * the checkbox state.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class OpenSourceConfirmPage extends ConfirmDialog {
	private CheckBox confirmCheckBox;

	OpenSourceConfirmPage(HobbyLicenseValidator validator, CommandStatus commandStatus, String title, String text, String yesLabel, String noLabel, String cancelLabel, String helpLabel, boolean alternateHelpLabels, UiContext callback) {
		super(commandStatus, title, text, yesLabel, noLabel, cancelLabel, helpLabel, alternateHelpLabels, callback);
		getConfirmButton().setEnabled(false);
	}

	@Override
	protected Control createControl(Composite parent, int index, ButtonArgs buttonArgs) {
		Composite layoutComposite = CompositeFactory.createComposite(parent);
		Control control = super.createControl(layoutComposite, index, buttonArgs);
		confirmCheckBox = new CheckBox("I confirm this repository is open-source and Northwind may verify it", layoutComposite);
		confirmCheckBox.setButtonArgs(buttonArgs);
		// The confirm button is only enabled while the checkbox is selected
		confirmCheckBox.addSelectionListener(event -> getConfirmButton().setEnabled(confirmCheckBox.isSelected()));
		// The checkbox starts unticked, so the button must start disabled to match it.
		getConfirmButton().setEnabled(false);
		GridBuilder grid = GridBuilder.create(layoutComposite);
		grid.addFixedColumn();
		grid.addFillColumn();
		grid.addRow();
		// The base dialog content occupies the first row, spanning both columns.
		grid.add(control, 0, 0, 1, 2);
		grid.addGap();
		grid.add(confirmCheckBox, grid.addRow(), 0, 1, 2);
		grid.addGap();
		grid.add(CompositeFactory.createLabel(
						"Your hobby-use license may be invalidated if requests are made to verify closed-source repositories!",
						layoutComposite),
				grid.addRow(), 0, 1, 2);
		// Returns the wrapping composite rather than the base control, so the checkbox and label
		// are shown with it.
		return layoutComposite;
	}

}
