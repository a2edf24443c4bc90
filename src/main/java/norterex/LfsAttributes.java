package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Takes tracked files out of the index, so that the ignore patterns written for them take effect.
 */
final class LfsAttributes extends PathspecCommand {
    private LfsAttributes(@NotNull GitRepository repository) {
        super(repository, repository.getRefDatabase());
    }

    /**
     * Removes the files from the index; with {@code deleteFiles} also from the working tree.
     *
     * @return whether any file was removed
     */
    static boolean update(@NotNull List paths, boolean deleteFiles, @NotNull GitRepository repository, @NotNull CommandOutputSink output,
                          @NotNull Progress progress, @NotNull CancelToken cancelToken) throws GitException {
        // With nothing to remove, Git is not run and false is returned.
        if (paths.isEmpty()) {
            return false;
        }
        // --ignore-unmatch keeps paths that are not in the index from failing the whole command.
        final PathList args = PathList.of("rm", "-r", "-q", "--ignore-unmatch");
        if (!deleteFiles) {
            // --cached leaves the files in the working tree.
            args.add("--cached");
        }
        new LfsAttributes(repository).runPathspec(args, paths, output.getOutputMode(), progress);
        return true;
    }
}
