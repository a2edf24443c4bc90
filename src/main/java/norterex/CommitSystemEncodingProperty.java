/*
 * Declares commit.message.useSystemEncoding, default false; when true, writeMessageFile encodes
 * messages with the platform encoding instead of UTF-8.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class CommitSystemEncodingProperty extends @QPropDescB(
    key = "commit.message.useSystemEncoding",
    def = false,
    needsRestart = false,
    desc = "By default, commit messages are UTF-8 encoded. To use the " +
        "default encoding for your platform instead, set to `true`." )
    BooleanProperty {
    /* empty */
}
