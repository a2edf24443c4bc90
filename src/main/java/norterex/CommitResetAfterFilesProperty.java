/*
 * Declares commit.resetAfterFiles, default false. When it is true, CommitCommand runs a plain git
 * reset after committing a file selection, undoing index changes such as those hooks leave behind.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CommitResetAfterFilesProperty extends @QPropDescB(
    key = "commit.resetAfterFiles",
    def = false,
    needsRestart = false,
    desc = "Perform a reset after a file selection has been committed " +
        "without staging. When using pre-commit hooks, committing a " +
        "file-selection can lead to unexpected changes in the index. To " +
        "prevent this, set this property to `true` to perform a reset " +
        "afterwards to reset the index." )
    BooleanProperty {
    /* empty */
}
