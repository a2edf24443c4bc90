package norterex;

import java.util.ArrayList;

/**
 * The rows of the interactive rebase, in the order in which they are applied.
 */
final class CommitNodeList extends ArrayList<RebaseRow> {
}
