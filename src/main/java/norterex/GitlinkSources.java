package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a side of a compared entry in a tree; the entry may be a submodule, whose content is then its commit id.
 */
final class GitlinkSources {
    private GitlinkSources() {
    }

    @NotNull
    static GitlinkSource createSource(@NotNull CatFileService catFile, @NotNull ContextRef path, @NotNull TreeRef ref, @NotNull DateFormat dateFormat) throws GitException {
        final boolean gitlink = catFile.getStatus(path, ref) == PathState.SUBMODULE;
        return new GitlinkSource() {
            @Override
            public Object apply(@NotNull ConsumeFunction consumer) throws GitException {
                return catFile.readContent(path, ref, true, consumer);
            }

            @Override
            public boolean isGitlink() {
                return gitlink;
            }

            @Override
            public TreeRef getTreeRef() {
                return ref;
            }
        };
    }
}
