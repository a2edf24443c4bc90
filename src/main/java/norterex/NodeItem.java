package norterex;

import org.jetbrains.annotations.NotNull;

// A file of the working tree as an entry of a list that actions work on.
public final class NodeItem extends CommitItem {
    @NotNull
    private final Model model;
    @NotNull
    private final NodeHandle node;

    public NodeItem(@NotNull Model model, @NotNull NodeHandle node) {
        this.model = model;
        this.node = node;
    }

    @Override
    public String getKey() {
        return toString();
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public void writeCommitTo(@NotNull CommitSink sink, @NotNull LogEntry entry, @NotNull DateFormats formats) {
        entry.append(toString());
    }

    @Override
    public String toString() {
        return model.getPath().relativize(NodeHandle.getPath(node)).toString();
    }
}
