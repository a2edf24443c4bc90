/*
 * Places a batch of commit changes into a dense array whose slot is a commit's net index minus the
 * batch's smallest net index. For each slot it stores two lists of related slots: the eligible net
 * neighbors and children computed once by create, and extra indices added or removed later. Each
 * slot holds null for no entries, a bare Integer for one, or a List for several, and every
 * forEach, count and list accessor decodes that same encoding. Slots with no commit stay null, and
 * commitsFor skips them.
 */
package norterex;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitIndex {
    // Indexed by a commit's net index minus the smallest net index of all given commits.
    private final CommitChange[] commits;
    /**
     * Holds array slots already shifted by toArrayIndex, not raw net indices.
     */
    private final Object[] netIndices; // each value is null, an Integer or a list of Integers
    /**
     * Starts all null. Only addExtra and removeExtra change it, using the same null/Integer/List
     * encoding.
     */
    private final Object[] extraIndices;
    @Nullable private final CommitChange head;

    /**
     * Works in two passes. The first finds the smallest and largest net index among the commits
     * and their related indices, so the array spans all of them. The second places each commit at
     * its offset. Example: commits at net indices 10 and 12 with a neighbor at 14 give min 10 and
     * length 5, with the commits in slots 0 and 2 and slots 1, 3 and 4 left null.
     */
    public static CommitIndex create(@NotNull List commits, @NotNull NetIndex net, @Nullable CommitChange head) {
        // An empty batch returns zero-length arrays here, because the MAX_VALUE/MIN_VALUE starting
        // values would otherwise yield a meaningless length.
        if (commits.isEmpty()) {
            return new CommitIndex(new CommitChange[0], new Object[0], new Object[0], head);
        }
        // Counter holders are used because the lambda below cannot assign to local variables.
        Counter minNetIndex = new Counter(Integer.MAX_VALUE);
        Counter maxNetIndex = new Counter(Integer.MIN_VALUE);
        for (CommitChange commit : (List<CommitChange>) commits) {
            int netIndex = net.netIndexOf(commit.index());
            maxNetIndex.set(Math.max(maxNetIndex.get(), netIndex));
            minNetIndex.set(Math.min(minNetIndex.get(), netIndex));
            netIndicesOf(net, commit).forEach((Integer index) -> {
                int netI = net.netIndexOf(index);
                maxNetIndex.set(Math.max(maxNetIndex.get(), netI));
                minNetIndex.set(Math.min(minNetIndex.get(), netI));
            });
        }
        int min = minNetIndex.get();
        int max = maxNetIndex.get();
        int length = max - min + 1;
        CommitChange[] changes = new CommitChange[length];
        Object[] indices = new Object[length];
        BitSet seen = new BitSet(length);
        for (CommitChange commit : (List<CommitChange>) commits) {
            int index = toArrayIndex(commit.index(), min, max, net);
            // Two commits that map to the same net index would share one slot; this check rejects
            // that.
            Assert.check(changes[index] == null);
            changes[index] = commit;
            indices[index] = toNetIndices(netIndicesOf(net, commit), net, min, max);
            forEachIndex(ix -> Assert.check(! seen.get(ix)), index, indices);
        }
        Object[] extras = new Object[length];
        return new CommitIndex(changes, indices, extras, head);
    }

    private CommitIndex(CommitChange[] commits, Object[] netIndices, Object[] extraIndices, @Nullable CommitChange head) {
        this.commits = commits;
        this.netIndices = netIndices;
        this.extraIndices = extraIndices;
        this.head = head;
    }

    public int size() {
        return this.commits.length;
    }

    public CommitChange commitAt(int arrayIndex) {
        return this.commits[arrayIndex];
    }

    public int netIndexCount(int arrayIndex) {
        return countIndices(arrayIndex, this.netIndices);
    }

    public int extraCount(int arrayIndex) {
        return countIndices(arrayIndex, this.extraIndices);
    }

    public void forEachNetIndex(int arrayIndex, IntConsumer consumer) {
        forEachIndex(consumer, arrayIndex, this.netIndices);
    }

    public List netIndicesAt(int arrayIndex) {
        List res = new ArrayList();
        forEachIndex((index) -> res.add(index), arrayIndex, this.netIndices);
        return res;
    }

    public List extraIndicesAt(int arrayIndex) {
        List res = new ArrayList();
        forEachIndex((index) -> res.add(index), arrayIndex, this.extraIndices);
        return res;
    }

    /**
     * Grows the slot's encoding: null becomes the bare Integer, an Integer becomes a two-element
     * list, and an existing list is appended to in place. Duplicates are not filtered.
     */
    public void addExtra(int arrayIndex, int extraIndex) {
        Object current = this.extraIndices[arrayIndex];
        Object value;
        if (current == null) {
            value = extraIndex;
        } else if (current instanceof Integer) {
            List res = new ArrayList();
            res.add(((Integer) current).intValue());
            res.add(extraIndex);
            value = res;
        } else {
            List indices = (List) current;
            indices.add(extraIndex);
            value = indices;
        }
        this.extraIndices[arrayIndex] = value;
    }

    /**
     * Reverses addExtra: the value must be present. A list left with one element collapses back to
     * a bare Integer, so lists here always hold at least two. Example: [3, 5] minus 3 becomes 5,
     * then minus 5 becomes null.
     */
    public void removeExtra(int arrayIndex, int extraIndex) {
        Object current = this.extraIndices[arrayIndex];
        Assert.notNull(current);
        Object value;
        if (current instanceof Integer) {
            Integer coerced = (Integer) current;
            int ci = coerced.intValue();
            Assert.check(ci == (extraIndex));
            value = null;
        } else {
            List indices = (List) current;
            // The Integer.valueOf call selects remove(Object); remove(int) would delete by
            // position instead of by value.
            Assert.check(indices.remove(Integer.valueOf(extraIndex)));
            if (indices.size() == 1) {
                value = indices.getFirst();
            } else {
                value = indices;
            }
        }
        this.extraIndices[arrayIndex] = value;
    }

    /**
     * Input elements are array slots. Slots without a commit (gaps in the net index range) are
     * skipped, so the result can be shorter than the input.
     */
    public List commitsFor(List arrayIndices) {
        List commits = new ArrayList();
        ((List<Integer>) arrayIndices).forEach((Integer i) -> {
            CommitChange commit = this.commits[i.intValue()];
            if (commit != null) {
                commits.add(commit);
            }
        });
        return commits;
    }

    @Nullable
    public CommitChange getHead() {
        return this.head;
    }

    @NotNull
    private static List<Integer> netIndicesOf(@NotNull NetIndex net, @NotNull CommitChange commit) {
        // Collects raw indices: the neighbors the net marks eligible, followed by each child's
        // index. Children are not filtered by eligibility.
        List res = new ArrayList();
        net.neighbors(commit.index()).iterate((neighbor) -> {
            if (net.isEligible(neighbor)) {
                res.add(neighbor);
            }
            return true;
        });
        List children = commit.children();
        if (children != null) {
            children.forEach((Consumer<CommitChange>) child -> res.add(child.index()));
        }
        return res;
    }

    private static void forEachIndex(IntConsumer consumer, int arrayIndex, Object[] array) {
        Object value = array[arrayIndex];
        if (value == null) {
            return;
        }
        if (value instanceof Integer) {
            Integer i = (Integer) value;
            consumer.accept(i.intValue());
        } else {
            List indices = (List) value;
            Iterator<Integer> iterator = indices.iterator();
            while (iterator.hasNext()) {
                Integer index = iterator.next();
                consumer.accept(index.intValue());
            }
        }
    }

    private static int countIndices(int arrayIndex, Object[] array) {
        Object value = array[arrayIndex];
        if (value == null) {
            return 0;
        }
        return (value instanceof Integer) ? 1 : ((List) value).size();
    }

    @Nullable
    private static Object toNetIndices(List<Integer> list, NetIndex net, int minNetIndex, int maxNetIndex) {
        if (list.isEmpty()) {
            return null;
        }
        if (list.size() == 1) {
            return toArrayIndex(list.getFirst().intValue(), minNetIndex, maxNetIndex, net);
        }
        return list.stream().map((i) -> {
            return toArrayIndex(i.intValue(), minNetIndex, maxNetIndex, net);
        }).collect(Collectors.toList());
    }

    /**
     * Converts a raw index to an array slot by taking its net index and subtracting the batch
     * minimum.
     */
    private static int toArrayIndex(int netIndex, int minNetIndex, int maxNetIndex, NetIndex net) {
        int index = net.netIndexOf(netIndex) - minNetIndex;
        Assert.checkWithDetails((0 <= index && index <= maxNetIndex), () -> {
            return "minNetIndex=" + minNetIndex + ";maxNetIndex=" + maxNetIndex + ";index=" + index;
        });
        return index;
    }

}
