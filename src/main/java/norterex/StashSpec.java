/*
 * An anchor specification that also names a stash revision.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface StashSpec extends AnchorSpec {
    @NotNull
    NamedRevision getStash();
}
