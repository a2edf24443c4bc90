package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class represents the graph of references and objects / items,
 * represented as a set of {@link GraphNode}s.
 */
public class RefGraph implements RefLookup
{
	private final Map entries;
	private final List groups;
	private final TagGrouping kind;
	/**
	 * Last unfiltered listFor result and the compressed flag it was built with.
	 */
	private List cachedResult;
	private boolean cachedFlag;

	/** Creates an empty graph. */
	@NotNull
	public static RefGraph createEmpty ()
	{
		return new RefGraph (new HashMap (), TagGrouping.EMPTY);
	}

	/**
	 * Builds a graph for a set of objects.
	 *
	 * @param objectToItem   map from object IDs to items
	 * @param refPolicy      policy for the created nodes
	 * @param beforeGroups   reference-to-object groups for the "before" state
	 * @param afterGroups    reference-to-object groups for the "after" state
	 * @param branchMap      branch information used for merging
	 */
	@NotNull
	public static RefGraph build (@NotNull Map objectToItem, @NotNull RefPolicy refPolicy, @NotNull GroupMappings beforeGroups, @NotNull GroupMappings afterGroups, @NotNull BranchMap branchMap)
	{
		// Both group sets must share one mapping instance, which becomes the graph's kind.
		Assertions.check (beforeGroups.getMapping ()==afterGroups.getMapping ());

		final Map entries = new HashMap ();
		for (ObjectId id : (Set<ObjectId>) objectToItem.keySet ())
		{
			final Item item = (Item) objectToItem.get (id);
			final GraphNode node = getOrCreateGroup (item, entries, refPolicy);
			// Every parent must itself be a key of objectToItem and have a smaller depth than its
			// child.
			for (ObjectId id0 : item.getParentIds ())
			{
				final Item item0 = (Item) objectToItem.get (id0);
				Assertions.check (item.getDepth ()>item0.getDepth ());

				// A parent may be reached before its own key is visited; getOrCreateGroup keeps a
				// single node per id either way.
				final GraphNode node0 = getOrCreateGroup (item0, entries, refPolicy);
				node.addParent (node0);
			}
		}

		// Ref groups are attached in a second pass, once every node exists.
		for (ObjectId id : (Set<ObjectId>) entries.keySet ())
		{
			final GraphNode node = (GraphNode) entries.get (id);
			final NodeTagGroups back = beforeGroups.get (id);
			final NodeTagGroups after = afterGroups.get (id);
			node.setBefore (Merger.merge (node.getKey (), back, branchMap, null, true));
			node.setAfter (after, Merger.merge (node.getKey (), after, branchMap, null, false));
		}

		return new RefGraph (entries, beforeGroups.getMapping ());
	}

	/**
	 * Builds a graph without ref information, just history.
	 */
	@NotNull
	public static RefGraph buildSimple (Map objectToItem, @NotNull RefPolicy refPolicy)
	{
		final Map entries = new HashMap ();
		for (ObjectId id : (Set<ObjectId>) objectToItem.keySet ())
		{
			final Item item = (Item) objectToItem.get (id);
			final GraphNode node = getOrCreateGroup (item, entries, refPolicy);
			for (ObjectId id0 : item.getParentIds ())
			{
				final Item item0 = (Item) objectToItem.get (id0);
				Assertions.check (item.getDepth ()>item0.getDepth ());

				final GraphNode node0 = getOrCreateGroup (item0, entries, refPolicy);
				node.addParent (node0);
			}
		}

		return new RefGraph (entries, TagGrouping.EMPTY);
	}

	private RefGraph (@NotNull Map entries, @NotNull TagGrouping kind)
	{
		this.entries = entries;
		// Computed once; entries are complete when the constructor runs and are not changed later.
		this.groups = GraphNode.collect (this.entries.values ());
		this.kind = kind;
	}

	@Nullable
	@Override
	public NodeTagGroups getOnRefs (@NotNull ObjectPath objectPath)
	{
		// Linear scan: the first node with a matching path wins, null if none matches.
		for (GraphNode c : (List<GraphNode>) groups)
		{
			if (c.getPath ().equals (objectPath))
			{
				return c.getSnapshot ();
			}
		}

		return null;
	}

	/**
	 * Returns an object describing the reference set kind assigned to references in this graph.
	 */
	@NotNull
	public TagGrouping getKind ()
	{
		return kind;
	}

	/**
	 * Returns all group nodes in this graph.
	 */
	public Set getValues ()
	{
		// Returns a copy, so changes to it do not affect the graph.
		return new HashSet (entries.values ());
	}

	/**
	 * Returns a flattened view of the current graph with applied policies.
	 *
	 * @param filterMode filter applied to {@link GraphCommit} nodes
	 */
	@NotNull
	public List listFor (@Nullable CommitClassifier filterMode, boolean compressed)
	{
		// Only a null filter uses the cache, and only if compressed matches the cached flag;
		// otherwise the list is rebuilt.
		if (filterMode==null && cachedResult!=null && compressed==cachedFlag)
		{
			return cachedResult;
		}

		final List result = CommitGrouper.buildGroups (groups, filterMode, compressed);
		// The first element must be a GraphCommit or the cast fails.
		if (result.size ()>0)
		{
			final GraphCommit tip = (GraphCommit) result.getFirst ();
			ChangeLog.record (tip);
		}

		// An empty graph yields an empty list; column assignment still runs on it.
		final List nodes = groups.size ()>0
				? Collections.unmodifiableList (HistoryFilter.filter (result, CommitOrder.defaultOrder (), Grouping.none (), Collections.emptySet (), null))
				: Collections.emptyList ();

		final ColumnAssigner assigner = new ColumnAssigner (new NodeGraph (Collections.emptySet ()));
		assigner.assignColumns (nodes);

		// Only the unfiltered result is cached
		if (filterMode==null)
		{
			cachedResult = nodes;
			cachedFlag = compressed;
		}

		return nodes;
	}

	/**
	 * Checks whether this graph is empty in form of it containing no nodes at all.
	 *
	 * @return true if this graph contains no nodes, false otherwise.
	 */
	public boolean isEmpty ()
	{
		return entries.isEmpty ();
	}

	/**
	 * Returns the existing node for the id, otherwise creates and stores one.
	 */
	private static GraphNode getOrCreateGroup (@NotNull Item item, Map entries, RefPolicy refPolicy)
	{
		final ObjectId objectId = item.getKey ();
		GraphNode result = (GraphNode) entries.get (objectId);
		if (result==null)
		{
			result = new GraphNode (objectId, item, refPolicy, item.getDepth ());
			entries.put (objectId, result);
		}

		return result;
	}
}
