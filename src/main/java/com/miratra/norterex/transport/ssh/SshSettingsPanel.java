/*
 * Settings panel with two radio buttons choosing between the system SSH client and the built-in
 * one, each with a hint label. createControl must run before save or load, because both use the
 * buttons it creates. save stores whether the built-in button is selected.
 */
package com.miratra.norterex.transport.ssh;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

import norterex.ButtonGroup;
import norterex.Dialogs;
import norterex.LabelFactory;
import norterex.RadioButton;
import norterex.ButtonArgs;
import norterex.GridBuilder;

public final class SshSettingsPanel {

	private final SshClientSetting sshClientSetting;
	private RadioButton systemClientButton, ownClientButton;

	public SshSettingsPanel(final @NotNull SshClientSetting sshClientSetting) {
		this.sshClientSetting = sshClientSetting;
	}

	public void save() {
		sshClientSetting.setEnabled( ownClientButton.isSelected());
	}

	public GridBuilder createControl(final Composite parent) {

		ButtonGroup buttonGroup = new ButtonGroup();

		systemClientButton = new RadioButton( SshTexts.getSystemClientLabel(), buttonGroup, parent);
		ownClientButton = new RadioButton( SshTexts.getOwnClientLabel(), buttonGroup, parent);

		// The initial selection mirrors the stored setting, so saving without a change writes the
		// same value back.
		if( sshClientSetting.isEnabled()){
			ownClientButton.select();
		} else {
			systemClientButton.select();
		}

    GridBuilder gridBuilder = new GridBuilder(parent);
    gridBuilder.addFixedColumn();
    gridBuilder.addGrowingColumn();

    // Seven rows in all: button, spacer, hint, spacer, button, spacer, hint, matching rows 0 to 6
    // used below.
    gridBuilder.addRow();
    gridBuilder.addSpacerRow();
    gridBuilder.addRow();
    gridBuilder.addSpacerRow();
    gridBuilder.addRow();
    gridBuilder.addSpacerRow();
    gridBuilder.addRow();
    // Each button starts in row 0 or 4 at column 0; each hint goes in column 1 two rows further
    // down.
    gridBuilder.placeSpanning(systemClientButton, 0, 0, 1, 2);
    gridBuilder.place( LabelFactory.createLabel(SshTexts.getSystemClientHint(), Dialogs.getDefault().getHintStyle(), parent), 2, 1);
    gridBuilder.placeSpanning(ownClientButton, 4, 0, 1, 2);
    gridBuilder.place( LabelFactory.createLabel(SshTexts.getOwnClientHint(), Dialogs.getDefault().getHintStyle(), parent), 6, 1);

    return gridBuilder;
  }

  /**
   * The same args are applied to both buttons.
   */
  public void load(final ButtonArgs args) {
    this.systemClientButton.apply(args);
    this.ownClientButton.apply(args);
  }
}
