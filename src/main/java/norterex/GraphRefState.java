/*
 * Bundles what a graph refresh needs about refs: the refresh resolver, the local, remote and tag
 * refs with their rules, the ref filter, an optional config, a repo snapshot and a set of ignored
 * refs. The ignored set is copied at construction; the other parts are kept as given. hasRefs
 * tells whether any of the three ref groups is still incomplete.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphRefState {
	@NotNull
	private final RefreshResolver repo;
	@NotNull
	private final RefWithRules localRefs;
	@NotNull
	private final RefWithRules remoteRefs;
	@NotNull
	private final RefWithRules tagRefs;
	@NotNull
	private final RefFilter refFilter;
	@Nullable
	private final RefConfig config;
	@NotNull
	private final RepoSnapshot resolver;
	@NotNull
	private final Set ignoredRefs;

	public GraphRefState(@NotNull RefreshResolver repo, @NotNull RefWithRules localRefs, @NotNull RefWithRules remoteRefs, @NotNull RefWithRules tagRefs, @NotNull RefFilter refFilter, @Nullable RefConfig config, @NotNull RepoSnapshot resolver, @NotNull Set ignoredRefs) {
		this.repo = repo;
		this.remoteRefs = remoteRefs;
		this.localRefs = localRefs;
		this.tagRefs = tagRefs;
		this.refFilter = refFilter;
		this.config = config;
		this.resolver = resolver;
		// Set.copyOf makes an unmodifiable copy, so later changes to the caller's set are not
		// seen. It throws NullPointerException if the set contains null.
		this.ignoredRefs = Set.copyOf(ignoredRefs);
	}

	@NotNull
	public RefreshResolver getRepo() {
		return repo;
	}

	@NotNull
	public RefWithRules getLocalRefs() {
		return localRefs;
	}

	@NotNull
	public RefWithRules getRemoteRefs() {
		return remoteRefs;
	}

	@NotNull
	public RefWithRules getTagRefs() {
		return tagRefs;
	}

	@NotNull
	public RefFilter getRefFilter() {
		return refFilter;
	}

	@Nullable
	public RefConfig getConfig() {
		return config;
	}

	@NotNull
	public RepoSnapshot getResolver() {
		return resolver;
	}

	@NotNull
	public Set getIgnoredRefs() {
		return ignoredRefs;
	}

	/**
	 * True when any group is incomplete. For example, complete local and remote refs with tags
	 * still reporting more gives true.
	 */
	public boolean hasRefs() {
		return isIncomplete(localRefs) || isIncomplete(remoteRefs) || isIncomplete(tagRefs);
	}

	private boolean isIncomplete(@NotNull RefWithRules refs) {
		// A group counts as incomplete if its ref is not complete or reports that more refs
		// remain.
		return !refs.ref.isComplete() || refs.ref.hasMore();
	}
}
