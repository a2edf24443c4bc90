/*
 * Declares commit.message.keepFile, default false. When it is true,
 * CommitCommand.deleteMessageFile returns early and temporary message files stay on disk.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CommitKeepFileProperty extends @QPropDescB(
    key = "commit.message.keepFile",
    def = false,
    needsRestart = false,
    desc = "Commit messages will be stored in a temporary file that is " +
        "specified to the Git command. By default they are deleted after the " +
        "command. To prevent this, e.g. for investigating the executed " +
        "commands, set this property to `true`." )
    BooleanProperty {
    /* empty */
}
