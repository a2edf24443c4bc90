/*
 * Holds a fetch's remote identity, refspecs, excluded refs and target list in final fields;
 * excluded refs are exposed only as a copy.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RefFetchPlan {
	public final AuthorIdentity remote;
	public final List refspecs;
	private final List excludedRefs;

	@NotNull
	public final List targets;

	public RefFetchPlan(@NotNull AuthorIdentity remote, @NotNull List refspecs, @NotNull List excludedRefs, @NotNull List result) {
		super();
		this.remote = remote;
		this.refspecs = refspecs;
		this.excludedRefs = excludedRefs;
		// The constructor's result argument becomes targets.
		this.targets = result;
	}

	/**
	 * List.copyOf returns an unmodifiable snapshot, so callers cannot alter the plan's exclusions;
	 * it throws on null elements.
	 */
	public Collection copyExcludedRefs() {
		return List.copyOf(excludedRefs);
	}
}
