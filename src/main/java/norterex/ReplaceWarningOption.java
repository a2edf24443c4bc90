package norterex;

/**
 * Option handler for the HEAD-message replace dialog: on any button it saves the inverted check
 * box state as the replace-warning preference, then runs the base handling; its run step puts the
 * message into the owner's field.
 */
class ReplaceWarningOption extends BackgroundTask {

	final ConfirmDialog dialog;
	final String message;
	final HeadMessageLoader owner;

	ReplaceWarningOption(HeadMessageLoader owner, ConfirmDialog dialog, String message) {
		super();
		this.owner = owner;
		this.dialog = dialog;
		this.message = message;
	}

	@Override
	public void handleOption(int button) {
		owner.preferences.setBoolean("commit.amend.replaceWarning", !this.dialog.isChecked());
		super.handleOption(button);
	}

	@Override
	protected void run() {
		owner.setMessage(this.message);
	}
}
