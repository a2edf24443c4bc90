/*
 * Modal dialog that shows an SSH server name and key fingerprint and offers Accept and Reject
 * buttons. The static factories pick one of two setups: an unknown key gets a question status,
 * while a changed key gets a warning status and makes Reject the button that createButtons
 * returns. Both factories append the key type to the fingerprint, and the port variant folds the
 * port into the host name that is shown.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/** A dialog where the user manually confirms that they accept an SSH host key as valid. */
public final class HostKeyVerifierDialog extends AbstractDialog {

	private final String hostName;
	private final String fingerprint;
	private final boolean hostKeyChanged;

	@NotNull
	public static ModalDialog createDialog(String host, String keyType, String fingerprint, boolean newKey, UiContext uiContext) {
		// For fingerprint "aa:bb" and key type "rsa" the shown text is "aa:bb (type rsa)".
		String fingerprintWithType = fingerprint + " (type " + keyType + ")";
		HostKeyVerifierDialog result;
		// newKey true selects the first-contact setup with hostKeyChanged false; every other call
		// is treated as a changed key.
		if (newKey) {
			result = new HostKeyVerifierDialog(host, fingerprintWithType, false, STATUS_QUESTION, "Please confirm the SSH server fingerprint.", "If you are unsure, contact your administrator.", uiContext);
		} else {
			result = new HostKeyVerifierDialog(host, fingerprintWithType, true, STATUS_WARNING, "The fingerprint of the SSH server has changed!", "This might indicate a server attack. If unsure, contact your administrator.", uiContext);
		}
		return result;
	}

	public static ModalDialog createDialogForPort(String host, int port, String keyType, String fingerprint, boolean newKey, UiContext uiContext) {
		// Host "server" with port 2222 is shown as "server:2222".
		return createDialog(host + ":" + port, keyType, fingerprint, newKey, uiContext);
	}

	private HostKeyVerifierDialog(String host, String fingerprint, boolean hostKeyChanged, CommandStatus status, String message, String problemDescription, @NotNull UiContext uiContext) {
		super(67680, status, "scHostKeyVerifier", "SSH Server Verification", message, problemDescription, uiContext);

		this.hostName = host;
		this.fingerprint = fingerprint;
		this.hostKeyChanged = hostKeyChanged;
	}

	@Override
	protected Button createButtons(@NotNull ButtonBar bar, @NotNull ButtonArgs args) {
		Button acceptButton = createButton("Accept", 2, ButtonType.AFFIRMATION, bar, args);
		Button rejectButton = createButton("Reject", -1, ButtonType.CANCEL, bar, args);
		// For a changed key Reject, not Accept, is the button handed back to the base class.
		return hostKeyChanged ? rejectButton : acceptButton;
	}

	@Override
	protected Control createDialogArea(Composite parent, int columns, ButtonArgs args) {
		Composite composite = CompositeFactory.create(parent);

		LabelField serverField = LabelField.create("Server", composite);
		serverField.setText(hostName);

		LabelField fingerprintField = LabelField.create("Fingerprint", composite);
		fingerprintField.setText(fingerprint);

		// The base class's own area takes the first row, and the server and fingerprint fields
		// follow on their own rows.
		FieldLayout layout = FieldLayout.create(composite);
		layout.add(super.createDialogArea(composite, columns, args));
		layout.nextRow();
		layout.add(serverField);
		layout.endRow();
		layout.add(fingerprintField);

		return composite;
	}
}
