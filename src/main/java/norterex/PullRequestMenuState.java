/*
 * Captures, for the current branch, whether a pull request exists against the target branch, who
 * it is assigned to, a display branch name, and whether the provider lists the target branch.
 * create() queries the provider session once and derives the assignment from the single returned
 * anchor. It then builds an immutable instance. createWarning() turns such a state into a deferred
 * Result that shows either a notice or a confirmation dialog offering to open the pull request.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PullRequestMenuState {
	@NotNull
	private final PullRequestAssignment state;
	@NotNull
	private final AuthorIdentity viewer;
	@NotNull
	private final List elements;
	@Nullable
	private final RefreshAnchor pullRequest;
	@NotNull
	private final String branchName;
	private final boolean onTargetBranch;

	/**
	 * Creates a pull request state.
	 *
	 * @param currentBranch The current branch
	 * @param repository    the repository
	 * @return a new PullRequestMenuState or null if no provider was given
	 */
	@Nullable
	public static PullRequestMenuState create(@NotNull Branch currentBranch, @NotNull Branch targetBranch,
	                                          @Nullable ProviderSession provider, @NotNull List nodes, @NotNull Repository2 repository)
		throws GitException {
		// Without a provider session there is nothing to compute, so callers get null instead of
		// an instance.
		if (provider == null) {
			return null;
		}

		// Both branches are normalized first, so the query node, the exclusion and the later
		// comparison against plan targets all use the same form.
		currentBranch = Branch.normalize(currentBranch);
		targetBranch = Branch.normalize(targetBranch);

		RefFetchPlan plan = provider.open(
				NodeChain.EMPTY.withNode(currentBranch).withExclusion(targetBranch));
		AuthorIdentity user = plan.remote;
		List info = plan.refspecs;
		// The viewer identity, the refspec list and the candidate anchors all come from the same
		// plan. The excluded refs are treated as the pull requests found.
		Collection<RefreshAnchor> elements = plan.copyExcludedRefs();

		final @Nullable RefreshAnchor pullRequest;
		final PullRequestAssignment state;
		// Zero anchors means there is no pull request. More than one fails the assertion, whose
		// detailed message lists each anchor's commit, source and target.
		if (elements.size() < 1) {
			state = PullRequestAssignment.noPullRequest;
			pullRequest = null;
		} else {
			Assertions.check(elements.size() == 1, () -> "elements.size() != 1: " + elements.size(),
					() -> "elements.size() != 1: " + elements.size() + "\n" + elements
							.stream().map(elem -> elem.getCommitInfo() + ",source=" +
									elem.getRepositoryInfo() + ",target=" + elem.getRef())
							.collect(Collectors.joining("\n")));
			// With exactly one anchor, its labels decide the state. An empty set gives unassigned,
			// a set containing the viewer gives assigned to viewer, and anything else gives
			// assigned to other. For example, labels {viewer, bob} give
			// pullRequestAssignedToViewer.
			pullRequest = elements.iterator().next();
			Set labels = pullRequest.getLabels();
			if (labels.isEmpty()) {
				state = PullRequestAssignment.pullRequestUnassigned;
			} else {
				if (labels.contains(user)) {
					state = PullRequestAssignment.pullRequestAssignedToViewer;
				} else {
					state = PullRequestAssignment.pullRequestAssignedToOther;
				}
			}
		}

		final String branchName;
		// A single selected node supplies the name through the tree it reads. With zero or several
		// nodes, the shortened current branch name is used.
		if (nodes.size() == 1) {
			// we have a single node selected ..
			NodeId tree = (NodeId) nodes.get(0);
			RefHandle branch = repository.readTree(tree);
			branchName = branch.getName();
		} else {
			branchName = StringUtil.shorten(currentBranch.getName());
		}

		boolean onTargetBranch = false;
		// Becomes true as soon as one plan target's remote equals the normalized target branch. It
		// stays false when the plan has no targets.
		for (RemoteLocation remoteLocation : (List<RemoteLocation>) plan.targets) {
			if (remoteLocation.getRemote().equals(targetBranch)) {
				onTargetBranch = true;
				break;
			}
		}

		return new PullRequestMenuState(state, user, info, pullRequest, branchName, onTargetBranch);
	}

	@NotNull
	public static Result createWarning(
			@NotNull String title,
			@NotNull String branch,
			@NotNull PullRequestAssignment state,
			@Nullable RefreshAnchor pullRequest,
			@NotNull Provider provider) {
		// Nothing is shown until the returned Result is invoked with a parent. The arguments are
		// captured by the lambda, so they are read at that time.
		Result res = parent -> {

			final String url = pullRequest != null ? pullRequest.getAnchorId() : null;

			final String message1 = provider.getName() + " already exists.";
			final String message2 = " For more details, check " + provider.getHelpUrl() + ".";
			final String message3;
			// Only the unassigned and assigned-to-other states are valid here. noPullRequest and
			// pullRequestAssignedToViewer throw GitRuntimeException when the result runs.
			switch (state) {
				case noPullRequest:
					throw new GitRuntimeException("invalid call - " + provider.getItemName() + " does not exist.");
				case pullRequestAssignedToViewer:
					throw new GitRuntimeException("invalid call - " + provider.getItemName() + " is assigned to you.");
				case pullRequestUnassigned:
					message3 = "There is already a pending " + provider.getItemName() +
							" for this feature.";
					break;
				case pullRequestAssignedToOther:
					message3 = "There is already a pending " + provider.getItemName() +
							" request for this feature which is assigned to someone else.";
					break;
				default:
					throw new MatchException(null, null);
			}
			// url is always null for a null pull request, and then a plain notice is shown.
			// Otherwise a question dialog offers to open the help URL text.
			if (url == null) {
				Dialogs.showNotice("stdFeatureFinishPullRequestUnassignedInfo", branch, message1,
						"There is already a pending " + provider.getItemName() + " for this feature. " +
								message2,
						false, parent);
			} else {
				final ConfirmDialog dlg =
						new ConfirmDialog(CommandStatus.QUESTION, title, branch, message1, message3 + message2,
								"Open " + provider.getHelpUrl(), Translations.get(), true, parent);

				// Confirming the dialog runs OpenUrlTask with the anchor id as the URL to open.
				dlg.onConfirm(new OpenUrlTask(url));
			}
		};

		return res;
	}

	private PullRequestMenuState(@NotNull PullRequestAssignment state, @NotNull AuthorIdentity viewer,
	                             @NotNull List elements, @Nullable RefreshAnchor pullRequest,
	                             @NotNull String branchName, boolean onTargetBranch) {
		this.state = state;
		this.viewer = viewer;
		this.elements = elements;
		this.pullRequest = pullRequest;
		this.branchName = branchName;
		this.onTargetBranch = onTargetBranch;
	}

	@NotNull
	public PullRequestAssignment getState() {
		return this.state;
	}

	@Nullable
	public RefreshAnchor getPullRequest() {
		return pullRequest;
	}

	public boolean isOnTargetBranch() {
		return onTargetBranch;
	}
}
