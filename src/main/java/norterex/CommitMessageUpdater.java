/*
 * Copies a branch commit's message into the reflog message of the state's ref, then tells the
 * message field that "message" changed. accepts() and apply() cast their argument to
 * LogCommitState, so any other type fails with a ClassCastException. accepts() passes only when
 * the state has a ref and its loaded commit data has a branch commit. applyMessage then strips
 * command prefixes and trims the text before appending it.
 */
package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

public final class CommitMessageUpdater extends MessageUpdaterBase {

	private final MessageField messageField;

	public CommitMessageUpdater(@NotNull LogCommitState state, @NotNull MessageField messageField, @NotNull RepositoryActionHost vcsModel, @NotNull AppContext appContext) {
		super(state, vcsModel, appContext);

		this.messageField = messageField;
		// Runs after messageField is assigned, so anything init() triggers already sees the field
		// set.
		init();
	}

	@Override
	protected boolean isEnabled() {
		return true;
	}

	protected boolean isApplicable(@NotNull LogCommitState model) {
		if(model.getRef() == null) {
			return false;
		}

		CommitData data = getCommitData(model);
		return data.getBranchCommit() != null;
	}

	protected void applyMessage(@NotNull LogCommitState model) {
		Ref ref = model.getRef();

		CommitData data = getCommitData(model);

		BranchCommit branchCommit = data.getBranchCommit();
		// Checked again here so a missing ref or branch commit makes the call a no-op even when
		// accepts() was not asked first.
		if(ref == null || branchCommit == null) {
			return;
		}

		String message = AbstractCommitSquasher.stripCommandPrefixes(branchCommit.getMessage());
		// Trims the space, tab, CR and LF characters named here, in the mode set by the two flags,
		// after command prefixes were removed.
		message = StringUtil.trim(message, " \t\r\n", false, true);

		repository.createReflogOperations().appendMessage(ref, message);

		// Fired only after the reflog append, so listeners read the new message.
		messageField.fireChanged("message");
	}

	@NotNull
	private CommitData getCommitData(@NotNull LogCommitState model) {
		return model.loadCommitData(true);
	}

	@Override
	protected boolean accepts(@NotNull ChangeQuery changeQuery) {
		LogCommitState model = (LogCommitState)changeQuery;
		return isApplicable(model);
	}

	@Override
	protected void apply(@NotNull Object contextModel) {
		applyMessage((LogCommitState)contextModel);
	}
}
