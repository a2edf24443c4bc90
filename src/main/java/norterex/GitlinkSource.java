package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The content of one side of a diff that may be a submodule (gitlink) entry, whose tree it then names.
 */
public interface GitlinkSource extends StreamMapper {
    boolean isGitlink();

    @Nullable
    TreeRef getTreeRef();
}
