package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the files, directories and submodules that a status scan finds.
 */
public interface ChangeVisitor {
    /**
     * One shared visitor for callers that have no visitor of their own.
     */
    ChangeVisitor NONE = new NullObserver();

    void visitFile(@NotNull ChangeEvent event);

    void visitDirectory(@NotNull DirectoryStatus directory, @NotNull AccessMode access);

    void visitSubmodule(@NotNull TreeEntry submodule);

    boolean isCancelled();
}
