/*
 * Immutable pairing of the nodes a refresh touched and an optional view mode, handed to change
 * listeners.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes the scope of a refresh operation.
 */
public class RefreshScope
{
	/**
	 * Shared scope with no nodes and no mode.
	 */
	public static final RefreshScope EMPTY = new RefreshScope (Collections.emptySet(), null);
	@NotNull
	private final Set nodes;
	@Nullable
	private final RepositoryView mode;

	@NotNull
	public static RefreshScope of (@Nullable CommitTarget node, @Nullable RepositoryView mode)
	{
		// A null node becomes an empty set, so of(null, m) gives nodes=[] with mode m; the set is
		// immutable.
		return new RefreshScope (node!=null ? Collections.singleton (node) : Collections.emptySet(), mode);
	}

	@NotNull
	public static RefreshScope of (@NotNull Set nodes, @Nullable RepositoryView mode)
	{
		return new RefreshScope (nodes, mode);
	}

	private RefreshScope (@NotNull Set nodes, @Nullable RepositoryView mode)
	{
		this.nodes = nodes;
		this.mode = mode;
	}

	@Override
	public String toString ()
	{
		return "node=" + nodes + ";mode=" + mode;
	}

	@NotNull
	public Set getNodes ()
	{
		return nodes;
	}

	@Nullable
	public RepositoryView getMode ()
	{
		return mode;
	}
}
