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
		String fingerprintWithType = fingerprint + " (type " + keyType + ")";
		HostKeyVerifierDialog result;
		if (newKey) {
			result = new HostKeyVerifierDialog(host, fingerprintWithType, false, STATUS_QUESTION, "Please confirm the SSH server fingerprint.", "If you are unsure, contact your administrator.", uiContext);
		} else {
			result = new HostKeyVerifierDialog(host, fingerprintWithType, true, STATUS_WARNING, "The fingerprint of the SSH server has changed!", "This might indicate a server attack. If unsure, contact your administrator.", uiContext);
		}
		return result;
	}

	public static ModalDialog createDialogForPort(String host, int port, String keyType, String fingerprint, boolean newKey, UiContext uiContext) {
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
		Button button1 = createButton("Accept", 2, ButtonType.AFFIRMATION, bar, args);
		Button button2 = createButton("Reject", -1, ButtonType.CANCEL, bar, args);
		return hostKeyChanged ? button2 : button1;
	}

	@Override
	protected Control createDialogArea(Composite parent, int i, ButtonArgs args) {
		Composite composite = CompositeFactory.create(parent);

		LabelField field1 = LabelField.create("Server", composite);
		field1.setText(hostName);

		LabelField field2 = LabelField.create("Fingerprint", composite);
		field2.setText(fingerprint);

		FieldLayout layout = FieldLayout.create(composite);
		layout.add(super.createDialogArea(composite, i, args));
		layout.nextRow();
		layout.add(field1);
		layout.endRow();
		layout.add(field2);

		return composite;
	}
}
