/*
 * Commit node built from an Item. The constructor passes the name to the base class and stores the
 * commit message cut to a configured maximum length. It also keeps the commit author, exposed as
 * getColor, a path reference and an optional parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GraphCommit extends BaseCommit {
    /**
     * Read once when the class loads and shared by all instances and by truncateMessage.
     */
    private static final int maxMessageLength = LicenseSettings.getInt("log.graph.commitMessage.length", 10, 100000, 512);

    private final ObjectPath ref;
    private final PersonIdent color;
    private final String message;
    private final @Nullable GraphParent parent;

    public static @NotNull String truncateMessage(final String message) {
        return TextUtil.truncate(message, maxMessageLength);
    }

    public static @NotNull ObjectPath createRef(final Item item) {
        // Uses the first settings entry, so the item must have at least one.
        return new ObjectPath(
                item.getName(),
                item.getSettings()[0].getPath()
        );
    }

    public GraphCommit(final @NotNull Item item, final @NotNull RefPolicy refPolicy, final @Nullable GraphParent parent) {
        super(item.getName(), refPolicy);

        CommitInfo4 commitInfo = item.getCommitInfo();
        message = truncateMessage(commitInfo.getMessage());
        color = commitInfo.getAuthor();
        ref = createRef(item);
        this.parent = parent;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public PersonIdent getColor() {
        return color;
    }

    public @NotNull ObjectPath getRef() {
        return ref;
    }

    public @Nullable GraphParent getParent() {
        return parent;
    }

}
