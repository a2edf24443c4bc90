/*
 * Offers the Ignore action for files and directories in a repository view, and decides from the
 * selected holder or collection whether the action applies and is shown. perform picks one of
 * three paths. A single selected holder goes to the plain files dialog with no tracked flags, and
 * a directory collection goes to the directory dialog. Any other collection opens the files dialog
 * with tracked and untracked flags, followed by IgnoreTrackedStep. Each dialog gets the follow-up
 * step object through show, together with the files and the refresh sink.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IgnoreCommand extends ConfigAction {
	/**
	 * File states that count as tracked when the collection's flags are checked in perform; filled
	 * once in the static block.
	 */
	private final static Set trackedStatusFlags;
	private final static Set untrackedStatusFlags;
	/**
	 * Preference that decides whether a tracked holder can still be ignored; off by default, see
	 * IgnoreSupportTrackedProp.
	 */
	private final static com.miratra.q.core.prop.BooleanProperty supportTrackedDirProp;

	/**
	 * Both flags are passed as false, so the dialog never treats these files as tracked or mixed.
	 */
	public static void ignoreFiles(final Collection files, final RefreshSink refreshSink, final AppContext appContext, final UiContext uiContext) {
		final IgnoreFilesDialog dialog = new IgnoreFilesDialog(files, false, false, appContext, uiContext);
		dialog.show(new IgnoreFilesStep(dialog, files, refreshSink));
	}

	public static void ignoreDirectory(final NodeHandle handle, final Preferences fileSettings, final RefreshSink refreshSink, final UiContext uiContext) {
		// The node's path text serves as the dialog's subject and is also passed on to the
		// follow-up step.
		final String title = handle.getPath().getPath();
		final IgnoreDirectoryDialog dialog = new IgnoreDirectoryDialog(title, fileSettings, uiContext);
		dialog.show(new IgnoreDirectoryStep(dialog, handle, title, refreshSink));
	}

	public IgnoreCommand(final RepositoryActionHost actionHost, final AppContext appContext) {
		super(actionHost, appContext);
	}

	@Override
	public boolean isApplicable(@NotNull final ActionEvent event) {
		// An untracked collection is enough on its own, and the holder is not looked at in that
		// case.
		if (event.getCollection().isUntracked()) {
			return true;
		}
		final SubmoduleHolder holder = event.getSelection().getHolder();
		// With no holder, or a holder whose status reports valid, the action does not apply.
		if (holder == null || holder.getStatus().isValid()) {
			return false;
		}

		final TrackedState trackedState = holder.getTrackedState();
		if (trackedState == TrackedState.UNTRACKED) {
			return true;
		}

		// A tracked holder qualifies only when ignore.supportTrackedDir is switched on; any other
		// tracked state gives false.
		return (trackedState == TrackedState.TRACKED && IgnoreCommand.supportTrackedDirProp.getValue());
	}

	@Override
	public void perform(@NotNull final ActionEvent event) {
		final UiContext uiContext = this.environment.getUiContext();

		final SubmoduleHolder holder = event.getSelection().getHolder();
		// A selected holder takes priority over the collection, and only its files are ignored.
		if (holder != null) {
			ignoreFiles(holder.getFiles(), this.environment.getRefreshSink(), this.environment.getAppContext(), uiContext);
			return;
		}

		final SubmoduleCollection collection = event.getCollection();
		if (collection.getType() == ChangeUtil.DIRECTORY) {
			// Only the first file of a directory collection is used as the directory to ignore.
			ignoreDirectory(collection.getFiles().getFirst(), this.appContext.getPreferences(), this.environment.getRefreshSink(), uiContext);
			return;
		}
		final Collection files = collection.getFiles();
		final boolean hasTracked = collection.hasAnyFlag(IgnoreCommand.trackedStatusFlags);
		// This is true only when tracked flags are present as well, so the dialog sees the mixed
		// case only for collections that also hold tracked files.
		final boolean hasUntracked = hasTracked && collection.hasAnyFlag(IgnoreCommand.untrackedStatusFlags);

		final IgnoreFilesDialog dialog = new IgnoreFilesDialog(files, hasTracked, hasUntracked, this.appContext, this.environment.getUiContext());
		dialog.show(new IgnoreTrackedStep(this, dialog, files));
	}

	@Override
	public boolean isVisible(@NotNull final ActionEvent event) {
		final SubmoduleHolder holder = event.getSelection().getHolder();
		if (holder != null) {
			// For a holder, the action is visible only when the holder is untracked, while
			// isApplicable may still allow tracked holders through the preference.
			return holder.getTrackedState() == TrackedState.UNTRACKED;
		}
		final SubmoduleCollection collection = event.getCollection();
		if (collection.isTracked() && collection.getType() == ChangeUtil.DIRECTORY) {
			return true;
		}
		// A purely untracked collection is visible; a mix of tracked and untracked items that is
		// not a directory is hidden.
		return collection.isUntracked() && !collection.isTracked();
	}

	private static void runIgnoreTask(final IgnoreTask task, final RefreshSink refreshSink) {
		refreshSink.submit(task, new TaskOptions("Ignore"));
	}

	private static Map buildPathMap(@Nullable final FileRef filePath, @NotNull final IgnoreLocation location, final Collection files) {
		final Map m = new HashMap();
		for (final NodeHandle file : (Collection<NodeHandle>) files) {
			final RepoRef repo = file.getRepo();
			Map pathMap = (Map) m.get(repo);
			if (pathMap == null) {
				pathMap = new HashMap();
				m.put(repo, pathMap);
			}
			if (filePath != null) {
				pathMap.put(file.getRef(), filePath);
			} else {
				FileRef filePath2;
				try {
					filePath2 = FileRef.of((location.absolute ? file.getRef().getFullPath() : ("/" + file.getPath())));
				} catch (GitException e) {
					throw new GitRuntimeException(e);
				}
				pathMap.put(file.getRef(), filePath2);
			}
		}
		return m;
	}

	static {
		trackedStatusFlags = FileState.setOf(FileState.MODIFIED, FileState.NONE);
		untrackedStatusFlags = Set.of(FileState.UNTRACKED, FileState.IGNORED, FileState.CONFLICTED);
		supportTrackedDirProp = new IgnoreSupportTrackedProp();
	}
}
