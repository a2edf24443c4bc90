/*
 * Left half of a DiffPair: a version, an optional location and repository-id map, and values that
 * DiffPair looks up by revision.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LeftNode extends RefTreeSnapshotBase
{
    LeftNode(long l, @Nullable Location location, @Nullable RepoIdMap owner, @NotNull Map map)
    {
        super(l, location, owner, map);
    }
}
