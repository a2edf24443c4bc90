package norterex;

import java.util.Objects;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.Nullable;

/**
 * Loads the HEAD commit's full message on a background executor and offers it to a message field
 * supplied by a subclass. listenTo hooks an amend check box so that checking it calls
 * loadHeadMessage. The worker opens a client environment for the repository handle, reads HEAD and
 * passes the message to offerReplace on the UI thread. offerReplace sets the message directly when
 * none is present; otherwise it asks first through a confirmation dialog. That dialog's
 * ReplaceWarningOption stores the check box choice and, when run, sets the message.
 */
public abstract class HeadMessageLoader {

	/**
	 * Package-private so ReplaceWarningOption can read and write the replace-warning preference.
	 */
	final Preferences preferences;
	private final Executor executor;
	private final ClientEnvironmentFactory environmentFactory;
	private final UiExecutor uiThread;
	private final UiContext uiContext;

	@Nullable
	protected abstract Model getRepositoryHandle();
	@Nullable
	protected abstract String getCurrentMessage();
	protected abstract void setMessage(String s);

	protected HeadMessageLoader(Preferences preferences, Executor executor, ClientEnvironmentFactory environmentFactory, UiExecutor uiThread, UiContext uiContext) {
		this.preferences = preferences;
		this.executor = executor;
		this.environmentFactory = environmentFactory;
		this.uiThread = uiThread;
		this.uiContext = uiContext;
	}

	public void listenTo(CheckBox amendCheckBox) {
		amendCheckBox.addSelectionListener(event -> {
			// Reacts only to checking the box; unchecking leaves the message as it is.
			if(amendCheckBox.isSelected()) {
				loadHeadMessage();
			}

		});
	}

	public void loadHeadMessage() {
		Model model = getRepositoryHandle();
		if(model == null) {
			return;
		}

		executor.execute(() -> {
			// try-with-resources closes the environment after HEAD is read, also when an exception
			// is thrown.
			try(GitRepository repo = environmentFactory.createClientEnvironment(model)) {
				PooledRepository repoHandle = repo.openHandle();

				ObjectId commit = repoHandle.getHeadId();
				// Without a HEAD id there is no message to offer, so nothing happens.
				if(commit == null) {
					return;
				}

				String body = repoHandle.getCommit(commit).getFullMessage();
				// The message is handed to the UI executor because offerReplace reads and may
				// change the message field.
				uiThread.executeInUiThread(() -> {
					offerReplace(body);
				});
			} catch(CancelledException cancelled) {
				RepositoryTask.log.debug("Operation cancelled.");
				RepositoryTask.log.trace(cancelled.getMessage(), cancelled);
			} catch(GitException exception) {
				RepositoryTask.log.error(exception.getMessage(), exception);
				ErrorReporter.report(exception, false, uiContext);
			}

		});
	}

	private void offerReplace(String body) {
		String current = getCurrentMessage();
		// The current text is compared with the normalized HEAD message; if they are equal, no
		// update or prompt is needed.
		if(Objects.equals(current, StringUtil.normalize(body))) {
			return;
		}

		if(current == null) {
			setMessage(body);
		} else {
			String id = "commit.amend.replaceWarning";
			// The preference defaults to true; once false, an entered message is never replaced
			// and no dialog appears.
			if(!preferences.getBoolean(id, true)) {
				return;
			}

			ConfirmDialog d;
			d = new ConfirmDialog(CommandStatus.QUESTION, "sgHeadMessageListenerReplaceMessage", DialogText.defaultText(), "Replace entered commit message with the HEAD commit's message?", "If the commit message input field is empty, the HEAD commit's message will be re-used automatically.", "Replace This Time", "Don't Replace", true, uiContext);
			// The check box starts unchecked; ReplaceWarningOption stores its inverse as the
			// preference.
			d.addCheckBox("Never replace if a message is already entered", false);
			d.addOptionHandler(new ReplaceWarningOption(this, d, body));
		}

	}
}
