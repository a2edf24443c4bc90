/*
 * Keeps a cache of commit graph nodes that is saved to and loaded from a cache file. Each node
 * sits in two sorted collections, one ordered by object id and one by topological index. Nodes
 * whose topo index is -1 are kept in the missing set instead of the topo collection. readBody
 * rebuilds both collections from the stream, linking parents by their positions in id order.
 * writeBody emits the same layout. addNodes merges a batch into both collections, marks the cache
 * dirty and calls resetState, which checks the invariants between the collections, the missing set
 * and topoPresent when debug checks are on.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CommitNodeCache extends CacheFile {
    /**
     * Gates the costlier consistency checks in resetState and the parent-position cross-check in
     * writeBody.
     */
    static final boolean DEBUG_CHECKS = DebugFlags.isEnabled();
    /**
     * Used by parseNodes to require that ids in the file arrive in strictly ascending order.
     */
    private static final ObjectIdComparator ID_ORDER = new ObjectIdComparator();

    @Nullable
    public static ObjectId readNullableId(DataReader in, ObjectIdFactory reader) throws IOException {
        return reader.readId(in);
    }

    @NotNull
    public static ObjectId readId(DataReader in, ObjectIdFactory reader) throws IOException {
        // Turns a null id from readNullableId into an IOException, so callers always receive a
        // non-null id.
        ObjectId id = readNullableId(in, reader);
        if (id == null) {
            throw new IOException("Invalid object ID '" + id + "'");
        }
        return id;
    }

    /**
     * Holds nodes whose topo index is -1. They are in nodesById but not in nodesTopo, so
     * resetState expects nodesById.size() == nodesTopo.size() + missingNodes.size().
     */
    private final Set missingNodes = new HashSet();
    private final Set tips = new HashSet();
    @Nullable
    private final ObjectId rootId;
    private final ObjectIdFactory reader;
    private IdSortedNodes nodesById;
    private TopoSortedNodes nodesTopo;
    /**
     * One bit per topo index held in nodesTopo; resetState requires the bit for every non-missing
     * node.
     */
    private BitSet topoPresent;
    /**
     * Highest topo index seen, starting at 0. writeBody sizes its topo table as maxTopoIndex + 1,
     * so an empty cache still writes a one-slot table holding -1.
     */
    private int maxTopoIndex;

    public CommitNodeCache(Path norteRexDir, ObjectIdFactory reader, @Nullable ObjectId rootId) {
        super(norteRexDir, "norterex-node-cache", 5, "nodes4");
        // The 1000 here is the same capacity floor that parseNodes, readTopoOrder and addNodes
        // apply.
        this.nodesById = newIdSortedSet(1000);
        this.nodesTopo = newTopoSortedSet(1000);
        this.topoPresent = new BitSet();
        this.reader = reader;
        this.rootId = rootId;
    }

    @Override
    protected CacheReadResult readBody(int fileVersion, DataReader in, Path file) throws IOException {
        // Files older than version 5 are rejected with OldCacheFormatException rather than parsed.
        if (fileVersion < 5) {
            throw new OldCacheFormatException(fileVersion);
        } else {
            // Parsed nodes have no parent links yet. Parents arrive as positions in id order: a
            // first and second position array, plus a bit set and map for any further parents.
            ParseResult parsed = parseNodes(in, this.reader, this.rootId);
            this.nodesById = (IdSortedNodes)parsed.nodes;
            int[] firstParents = (int[])parsed.firstParents;
            int[] secondParents = (int[])parsed.secondParents;
            BitSet hasExtra = (BitSet)parsed.hasExtraParents;
            Map extraParents = (Map)parsed.extraParents;
            // The topo table follows the node records in the stream, so it can only be read after
            // parseNodes has consumed them.
            this.nodesTopo = this.readTopoOrder(this.nodesById, in);
            this.topoPresent = new BitSet(this.nodesById.size());
            int i = 0;

            // Parents are linked in a second step, after every node exists, because a parent may
            // come later in id order than its child.
            for(int size = this.nodesById.size(); i < size; ++i) {
                Commit3 node = (Commit3)this.nodesById.get(i);
                int topoIndex = node.getTopoIndex();
                if (topoIndex >= 0) {
                    this.topoPresent.set(topoIndex);
                } else {
                    this.missingNodes.add(node);
                }

                // Missing nodes carry -1, so they never raise the maximum.
                this.maxTopoIndex = Math.max(topoIndex, this.maxTopoIndex);
                Commit3 p1 = firstParents[i] >= 0 ? (Commit3)this.nodesById.get(firstParents[i]) : null;
                Commit3 p2 = secondParents[i] >= 0 ? (Commit3)this.nodesById.get(secondParents[i]) : null;
                // The extra-parents map is keyed by the boxed node position, and it is consulted
                // only when that position's bit is set.
                int[] extras = hasExtra.get(i) ? (int[])extraParents.get(i) : null;
                node.setParents(p1, p2, extras != null ? Arrays.stream(extras).mapToObj(position -> (Commit3)this.nodesById.get(position)).toArray(n -> new Commit3[n]) : null);
            }

            // The summary reads, for example, "3 entries" for three nodes.
            return new CacheReadResult(this.nodesById.size() + " entries", false, null);
        }
    }

    @Override
    protected String writeBody(DataOutputStream out, Path file) throws IOException {
        int size = this.nodesById.size();
        // Reused for every node. collectParents fills it with the current node's parents and
        // returns their count.
        Commit3[] parentBuffer = new Commit3[1024];
        // Layout: node count; per node its id, topo index, generation number, commit time, a
        // parent-count byte and each parent's id-order position; then the topo table length and
        // its entries.
        out.writeInt(size);
        NodeIdWriter idWriter = new NodeIdWriter(this.reader);
        // Maps each topo index to the node's position in id order. Slots with no node stay -1, and
        // readTopoOrder skips them.
        int[] topoToIdPositions = new int[this.maxTopoIndex + 1];
        Arrays.fill(topoToIdPositions, -1);

        int i;
        // The first pass fills the topo table, so the second pass can find a parent's position by
        // its topo index in constant time.
        for(i = 0; i < size; ++i) {
            Commit3 node = (Commit3)this.nodesById.get(i);
            int topoIndex = node.getTopoIndex();

            Assertions.check(topoIndex >= -1);

            Assertions.check(topoIndex < 2147483647);

            // A node's missing flag must agree with its membership in missingNodes.
            Assertions.check(node.isMissing() == (this.missingNodes.size() > 0 && this.missingNodes.contains(node)));

            if (topoIndex >= 0) {
                topoToIdPositions[topoIndex] = i;
            }
        }

        for(i = 0; i < size; ++i) {
            Commit3 node = (Commit3)this.nodesById.get(i);
            int topoIndex = node.getTopoIndex();
            idWriter.write(node.getId(), out);
            out.writeInt(topoIndex);
            out.writeInt(node.getGenNumber());
            out.writeLong(node.getCommitTime());
            int parentCount = Commit3.collectParents(node, parentBuffer);

            out.writeByte(parentCount);

            for(int j = 0; j < parentCount; ++j) {
                Commit3 parent = parentBuffer[j];
                int parentNodePosition;
                int parentTopoIndex = parent.getTopoIndex();
                // Parents with a topo index go through the table. Missing parents have no slot, so
                // they fall back to nodesById.indexOf.
                if (parentTopoIndex >= 0) {
                    parentNodePosition = topoToIdPositions[parentTopoIndex];
                    if (DEBUG_CHECKS) {
                        Assertions.check(parentNodePosition == this.nodesById.indexOf(parent.getId()));
                    }
                } else {
                    parentNodePosition = this.nodesById.indexOf(parent.getId());
                }

                // Every parent must itself be cached, or parseNodes could not resolve the written
                // position.
                Assertions.check(parentNodePosition >= 0);

                out.writeInt(parentNodePosition);
            }
        }

        // Example: nodes by id A(topo 2), B(topo 0), C(-1) give the table [1, -1, 0]. It is
        // written as 3, 1, -1, 0, and readTopoOrder adds B then A.
        out.writeInt(topoToIdPositions.length);
        int[] positions = topoToIdPositions;
        int count = positions.length;

        for(int j = 0; j < count; ++j) {
            int position = positions[j];
            out.writeInt(position);
        }

        return size + " entries";
    }

    @Override
    protected final void resetState() {
        // With DEBUG_CHECKS off this method does nothing. With it on, it only asserts invariants
        // and changes no fields.
        if (DEBUG_CHECKS) {
            Assertions.check(this.nodesById.size() == this.nodesTopo.size() + this.missingNodes.size());

            Assertions.check(this.nodesById.isSorted());

            Assertions.check(this.nodesTopo.isSorted());

            // Set of the node objects themselves. The parent check below asserts that the node
            // found by each parent's id is one of these instances.
            Set idSet = new HashSet(Arrays.asList((Commit3[])this.nodesById.toArray(Commit3[].class)));
            int i = 0;

            for(int size = this.nodesById.size(); i < size; ++i) {
                Commit3 node = (Commit3)this.nodesById.get(i);
                int topoIndex = node.getTopoIndex();

                // Every node with a topo index must have its bit set in topoPresent.
                Assertions.check(topoIndex == -1 || this.topoPresent.get(topoIndex));

                try {
                    node.visitParents((parent, p, q) -> {
                        Assertions.check(idSet.contains(Assertions.notNull(this.getNode(parent.getId()))));

                        return true;
                    });
                } catch (GitException e) {
                    throw new GitRuntimeException(e);
                }

                // Ids must be strictly ascending, which also rules out duplicate ids.
                if (i >= 1) {
                    Assertions.check(((Commit3)this.nodesById.get(i - 1)).getId().compareTo(node.getId()) < 0);
                }
            }

            int previousTopoIndex = -1;
            int topoSize = this.nodesTopo.size();

            // The topo collection must hold strictly increasing topo indexes.
            for(int j = 0; j < topoSize; j++) {
                Commit3 node = (Commit3)this.nodesTopo.get(j);
                int topoIndex = node.getTopoIndex();
                Assertions.check(topoIndex > previousTopoIndex);

                previousTopoIndex = topoIndex;
            }

            Assertions.check(idSet.containsAll(this.missingNodes));

        }
    }

    public int findExistingFile() {
        return this.nodesById.size();
    }

    public int getMaxTopoIndex() {
        return this.maxTopoIndex;
    }

    @Nullable
    public Commit3 getNode(ObjectId id) {
        int i = this.nodesById.indexOf(id);
        return i >= 0 ? (Commit3)this.nodesById.get(i) : null;
    }

    @Nullable
    public Commit3 getNodeByTopo(int topoIndex) {
        // Only non-negative indexes are accepted. Missing nodes are not in the topo collection, so
        // they are reached through getNode instead.
        Assertions.check(topoIndex >= 0);

        int idx = this.nodesTopo.indexOfKey(topoIndex);
        return idx >= 0 ? (Commit3)this.nodesTopo.get(idx) : null;
    }

    public Set getMissingNodes() {
        // A read-only view that reflects later additions made by addNodes.
        return Collections.unmodifiableSet(this.missingNodes);
    }

    /**
     * Returns true only if at least one node was new. The batch is first deduplicated by id, and
     * an id that repeats with a non-equivalent node throws. Each remaining node is then checked
     * against the cache. A node already cached must be equivalent and is skipped. A new node joins
     * the id arrays and either the topo arrays or the missing set.
     */
    public boolean addNodes(List item) {
        Map nodesByIdMap = new HashMap();
        List items = new ArrayList(item.size());

        for (Commit3 node : (List<Commit3>) item) {
            Commit3 old = (Commit3)nodesByIdMap.put(node.getId(), node);
            if (old != null) {
                if (!Commit3.isEquivalent(node, old)) {
                    throw new GitRuntimeException(node.getId() + "\n" + Arrays.toString(Commit3.getParentIds(node)) + " " + node.getTopoIndex() + "\n" + Arrays.toString(Commit3.getParentIds(old)) + " " + old.getTopoIndex());
                }
                continue;
            }

            items.add(node);
        }

        Commit3[] nodesById = new Commit3[items.size()];
        Commit3[] nodesByTopo = new Commit3[items.size()];
        int idCount = 0;
        int topoCount = 0;
        Set topoIndexes = new HashSet();

        for (Commit3 node : (List<Commit3>) items) {
            int topoIndex = node.getTopoIndex();

            Assertions.check(topoIndex < 2147483647);

            // Topo indexes must be distinct within the batch. Nodes with -1 are exempt.
            Assertions.check(topoIndex < 0 || topoIndexes.add(topoIndex));

            ObjectId id = node.getId();
            int idPosition = this.nodesById.indexOf(id);
            int topoPosition = topoIndex >= 0 ? this.nodesTopo.indexOfKey(topoIndex) : -1;
            // Id and topo lookups must agree about presence. The one tolerated mismatch is a node
            // found by id but not by topo whose id is in the missing set.
            if (idPosition < 0 != topoPosition < 0) {
                boolean missingContains = false;

                for (Commit3 missing : (Set<Commit3>) this.missingNodes) {
                    if (missing.getObjectId().equals(id)) {
                        missingContains = true;
                        break;
                    }
                }

                if (idPosition < 0 || !missingContains) {
                    throw new ClosedException("idPosition < 0 != topoPosition < 0 (2): idPosition=" + idPosition + ";topoPosition=" + topoPosition + ";topoIndex=" + topoIndex + ";id=" + id + ";nodesIdSorted.size=" + this.nodesById.size() + ";nodesTopoSorted.size=" + this.nodesTopo.size() + ";missingNodes.size=" + this.missingNodes.size() + ";missingContains=" + missingContains);
                }
            }

            if (idPosition >= 0) {
                Commit3 cached = (Commit3)this.nodesById.get(idPosition);
                if (!Commit3.isEquivalent(node, cached)) {
                    throw new GitRuntimeException(node.getId() + "\n" + Arrays.toString(Commit3.getParentIds(node)) + " " + node.getTopoIndex() + "\n" + Arrays.toString(Commit3.getParentIds(cached)) + " " + cached.getTopoIndex());
                }
                continue;
            }

            nodesById[idCount] = node;
            ++idCount;
            if (topoIndex >= 0) {
                nodesByTopo[topoCount] = node;
                ++topoCount;
                this.maxTopoIndex = Math.max(topoIndex, this.maxTopoIndex);
            } else {
                this.missingNodes.add(node);
            }

            try {
                node.visitParents((parent, p, q) -> {
                    // Each parent must be the very instance held in the cache or in the batch for
                    // its id, so parent links never point at duplicate objects.
                    Assertions.check(this.getNode(parent.getId()) == parent || nodesByIdMap.get(parent.getId()) == parent);

                    return true;
                });
            } catch (GitException e) {
                throw new GitRuntimeException(e);
            }
        }

        // Nothing new was added, so the cache is not marked dirty.
        if (idCount == 0) {
            return false;
        }

        // Capacity is grown once, up front, with the same 1000 floor used at construction.
        this.nodesById.ensureCapacity(Math.max(this.nodesById.size() + idCount, 1000));
        this.nodesTopo.ensureCapacity(Math.max(this.nodesTopo.size() + topoCount, 1000));
        int i;
        // few new nodes are inserted in place, many are appended and then re-sorted
        if (idCount < 100) {
            for(i = 0; i < idCount; ++i) {
                Assertions.check(this.nodesById.insert(nodesById[i]));
            }

            for(i = 0; i < topoCount; ++i) {
                Assertions.check(this.nodesTopo.insert(nodesByTopo[i]));
            }
        } else {
            for(i = 0; i < idCount; ++i) {
                this.nodesById.add(nodesById[i]);
            }

            this.nodesById.sort();
            for(i = 0; i < topoCount; ++i) {
                this.nodesTopo.add(nodesByTopo[i]);
            }

            this.nodesTopo.sort();
        }

        // The bits are set only for nodes added to the topo collection, which keeps the
        // topoPresent check in resetState true.
        for(i = 0; i < topoCount; ++i) {
            this.topoPresent.set(nodesByTopo[i].getTopoIndex());
        }

        // markDirty lets the new nodes reach the file on the next write, and resetState then
        // re-verifies the invariants.
        this.markDirty();
        this.resetState();
        return true;
    }

    public int getNodeCount() {
        return this.nodesById.size();
    }

    public void addTip(@NotNull ObjectId tipId) {
        this.tips.add(tipId);
    }

    public void visitNodes(@NotNull CommitNodeVisitor visitor) throws GitException {
        // Visits topo nodes from the highest topo index down, then missing nodes in id order. It
        // stops as soon as the visitor returns false.
        for(int i = this.nodesTopo.size() - 1; i >= 0; --i) {
            Commit3 node = (Commit3)this.nodesTopo.get(i);
            if (!visitor.consume(node)) {
                return;
            }
        }

        for (Commit3 node : (List<Commit3>) Lists.sorted(this.missingNodes, Comparator.comparing(Commit3::getId))) {
            if (!visitor.consume(node)) {
                return;
            }
        }

    }

    public void visitNodesWhile(java.util.function.Predicate visitor) {
        int size = this.nodesById.size();
        // Visits in id order, stopping at the first false from the predicate.
        for(int i = 0; i < size; ++i) {
            Commit3 node = (Commit3)this.nodesById.get(i);
            if (!visitor.test(node)) {
                return;
            }
        }
    }

    /**
     * Reads the topo table and skips -1 slots. The table was written in ascending topo order, so
     * nodes are added already sorted by topo index.
     */
    private TopoSortedNodes readTopoOrder(IdSortedNodes rawNodes, DataReader in) throws IOException {
        int topoCount = in.readInt();
        TopoSortedNodes nodesByTopo = newTopoSortedSet(Math.max(topoCount, 1000));

        for(int i = 0; i < topoCount; ++i) {
            int idPosition = in.readInt();
            if (idPosition >= 0) {
                nodesByTopo.add((Commit3)rawNodes.get(idPosition));
            }
        }

        return nodesByTopo;
    }

    /**
     * Checks each record: ids strictly ascending, topo index at least -1, generation number at
     * least 0, commit time at least -1, parent count not negative, and no parents on a missing
     * (-1) node. For example, a parent count of 3 with positions 5, 7, 9 stores 5 in parents, 7 in
     * parents2, sets bit i and maps i to [9].
     */
    private static ParseResult parseNodes(DataReader in, ObjectIdFactory reader, @Nullable ObjectId headId) throws IOException {
        int nodeCount = in.readInt();
        IdSortedNodes rawNodes = newIdSortedSet(Math.max(nodeCount, 1000));
        int[] parents = new int[nodeCount];
        Arrays.fill(parents, -1);
        int[] parents2 = new int[nodeCount];
        Arrays.fill(parents2, -1);
        BitSet multiParents = new BitSet(nodeCount);
        Map multiParents2 = new HashMap();

        for(int i = 0; i < nodeCount; ++i) {
            ObjectId id = readId(in, reader);
            if (i > 0 && ID_ORDER.compareIds(((Commit3)rawNodes.get(i - 1)).getId(), id) >= 0) {
                throw new IOException("Invalid sort order at '" + id + "'");
            }

            int topoIndex = in.readInt();
            if (topoIndex < -1) {
                throw new IOException("Invalid topoIndex " + topoIndex + " for " + id);
            }

            int genNumber = in.readInt();
            if (genNumber < 0) {
                throw new IOException("Invalid genNumber " + genNumber + " for " + id);
            }

            long commitTime = in.readLong();
            if (commitTime < -1L) {
                throw new IOException("Invalid commitTime " + commitTime + " for " + id);
            }

            byte parentCount = in.readByte();
            if (parentCount < 0) {
                throw new IOException("Invalid parent count '" + parentCount + "' for " + id);
            }

            if (topoIndex == -1 && parentCount > 0) {
                throw new IOException("Invalid parent count '" + parentCount + "' for missing node " + id);
            }

            // the first two parents go to the arrays, any further ones to the map
            int[] parents3 = null;

            for(int j = 0; j < parentCount; ++j) {
                if (j == 0) {
                    parents[i] = in.readInt();
                } else if (j == 1) {
                    parents2[i] = in.readInt();
                } else {
                    if (parents3 == null) {
                        multiParents.set(i);
                        parents3 = new int[parentCount - 2];
                        multiParents2.put(i, parents3);
                    }

                    parents3[j - 2] = in.readInt();
                }
            }

            Commit3 node = Commit3.create(id, Objects.equals(headId, id));
            // The missing flag is derived from topoIndex == -1.
            node.setInfo(genNumber, commitTime, topoIndex == -1);
            node.setTopoIndex(topoIndex);
            rawNodes.add(node);
        }

        return new ParseResult(rawNodes, parents, parents2, multiParents, multiParents2);
    }

    @NotNull
    private static IdSortedNodes newIdSortedSet(int maxSize) {
        // The id collection is keyed by getId and compared in natural order.
        IdSortedNodes nodes = new IdSortedNodes(maxSize, false, (Function<Commit3, ObjectId>) (node) -> {
            return node.getId();
        }, Comparator.naturalOrder());
        return nodes;
    }

    @NotNull
    private static TopoSortedNodes newTopoSortedSet(int maxSize) {
        // The topo collection is keyed by each node's topo index.
        return new TopoSortedNodes(maxSize, true, false, (ToIntFunction<Commit3>) (node) -> {
            return node.getTopoIndex();
        });
    }
}
