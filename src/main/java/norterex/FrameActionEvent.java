/*
 * Adapts the working tree window's state to the ActionEvent interface that actions query: one
 * repository model, its selected changed files, and optionally a stash or the checked out branch.
 * The constructor only stores values, and each getter builds fresh views when called: stash items
 * from the model's stashes, an ItemSelection chosen by whether a branch, a stash or files are set,
 * a FileChange wrapper per file, and a RepositoryScope that reads the .git directory. forBranch
 * builds the branch variant with no files. Messages and errors go to dialogs titled with the
 * repository name. Nothing is cached, so these views are rebuilt on each call.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The event of an action of the working tree window: the selected repository and the files selected in its changes.
 */
final class FrameActionEvent implements ActionEvent {
    @NotNull
    private final Model model;
    /**
     * The selected files; an empty list means an action on the repository itself, which
     * getSelection and hasSelection rely on.
     */
    @NotNull
    private final List<WorkingTreeFile> files;
    @NotNull
    private final RepositoryPanel panel;
    private final boolean indexFocused;
    /**
     * When set, getSelection hands out this stash in place of the repository holder.
     */
    @Nullable
    private final StashItem stash;
    @NotNull
    private final UiContext uiContext;
    /**
     * When known, it is listed after the repository holder in getSelection.
     */
    @Nullable
    private final FileStatus repository;
    /**
     * When set, getSelection returns only this branch, ignoring files and stash.
     */
    @Nullable
    private final BadgeRenderer branch;

    FrameActionEvent(@NotNull Model model, @NotNull List<WorkingTreeFile> files, @NotNull RepositoryPanel panel, boolean indexFocused,
                     @Nullable StashItem stash, @NotNull UiContext uiContext, @Nullable FileStatus repository, @Nullable BadgeRenderer branch) {
        this.model = model;
        this.files = files;
        this.panel = panel;
        this.indexFocused = indexFocused;
        this.stash = stash;
        this.uiContext = uiContext;
        this.repository = repository;
        this.branch = branch;
    }

    /** The event of a command of the branches tab on the checked out branch of the repository, ahead of its upstream by the count if known; null when detached. */
    @Nullable
    static FrameActionEvent forBranch(@NotNull Model model, @Nullable Integer ahead, @NotNull RepositoryPanel panel, @NotNull UiContext uiContext,
                                      @Nullable FileStatus repository) {
        final Branch branch = model.getCurrentBranch();
        // A detached head has no current branch, so null; a missing head id or head info also
        // gives null.
        if (branch == null || model.getHeadId() == null || model.getHeadInfo() == null) {
            return null;
        }
        // The badge pairs the head id with the branch, its head info and the upstream looked up in
        // the remote info.
        final BadgeRenderer selected = new BadgeRenderer(new RefPair(model.getHeadId(), branch), model.getHeadInfo(), model.getRemoteInfo().getUpstreamOf(branch),
                null, true, true, false, MergeSides.EMPTY, null, null);
        // Only the ahead count is set; a null ahead stays unknown, and the second count is left
        // null.
        selected.setCounts(ahead, null);
        // No files, no index focus and no stash, so getSelection answers with this branch.
        return new FrameActionEvent(model, List.of(), panel, false, null, uiContext, repository, selected);
    }

    @NotNull
    @Override
    public RefGroup getCurrentGroup() {
        final List<StashItem> stashes = new ArrayList<>();
        for (NamedRevision stash : model.getStashes()) {
            // Each stash is wrapped as a StashItem that delegates to the revision, its name turned
            // into a Branch.
            stashes.add(new StashItem() {
                @NotNull
                @Override
                public Branch getBranch() {
                    return Branch.of(stash.getName());
                }

                @NotNull
                @Override
                public ObjectId getId() {
                    return stash.getObjectId();
                }

                @NotNull
                @Override
                public String getMessage() {
                    return stash.getMessage();
                }
            });
        }
        return new RefGroup(true, false, List.of(), stashes, null);
    }

    @NotNull
    @Override
    public Model getModel() {
        return model;
    }

    @NotNull
    @Override
    public Set<?> getSelectedNodes() {
        // An insertion-ordered copy keeps the order of the file selection's nodes and collapses
        // duplicates.
        return new LinkedHashSet<>(getFileSelection().getNodes());
    }

    @NotNull
    @Override
    public NodePanel getNode() {
        // A panel whose single method answers null.
        return () -> null;
    }

    @NotNull
    @Override
    public Set<?> getSelectedRepositories() {
        return Set.of(model);
    }

    /** The branch chosen in the branches tab, the stash chosen from a stash list, else the repository itself, also as the holder of its submodules, when no file is selected. */
    @NotNull
    @Override
    public ItemSelection getSelection() {
        // The branch takes precedence over a stash and over the selected files.
        if (branch != null) {
            return new ItemSelection(model, List.of(branch), BranchNameSupport.fromRepo(model), new RefNameSet(List.of()), null, List.of(), List.of(), List.of(),
                    List.of(), List.of(), List.of(), List.of(), false, false, false, false, false, false, false, false, false, false);
        }
        // With a stash there are no others; otherwise the repository holder comes first, followed
        // by the status when it is known.
        final List<?> others = stash != null ? List.of() : repository != null ? List.of(createHolder(), repository) : List.of(createHolder());
        // A stash, or an empty file list, gives a selection carrying the stash and the others;
        // files without a stash give ItemSelection.EMPTY. For example files [a.txt] with no stash
        // and no branch give EMPTY, while no files and a null status give others [holder].
        return stash != null || files.isEmpty() ? new ItemSelection(null, List.of(), null, new RefNameSet(List.of()), null, List.of(), List.of(), List.of(),
                stash != null ? List.of(stash) : List.of(), List.of(), others, List.of(), false, false, false, false,
                false, false, false, false, false, false) : ItemSelection.EMPTY;
    }

    /** The selected repository as the holder of its submodules. */
    @NotNull
    private SubmoduleHolder createHolder() {
        // getFiles returns the selected files list itself, so the holder sees the same entries as
        // this event.
        return new SubmoduleHolder() {
            @NotNull
            @Override
            public Model getModel() {
                return model;
            }

            @NotNull
            @Override
            public Ref getRef() {
                // The ref is named after the repository and points at the root path.
                return new Ref() {
                    @NotNull
                    @Override
                    public Model getModel() {
                        return model;
                    }

                    @NotNull
                    @Override
                    public String getName() {
                        return model.getName();
                    }

                    @NotNull
                    @Override
                    public RepoRef getRepo() {
                        return model;
                    }

                    @NotNull
                    @Override
                    public ContextRef getPath() {
                        return ContextRef.ROOT;
                    }
                };
            }

            @NotNull
            @Override
            public Model getRepository() {
                return model;
            }

            @NotNull
            @Override
            public Collection getFiles() {
                return files;
            }

            @NotNull
            @Override
            public HolderStatus getStatus() {
                // The status always reports itself valid, with flags that answer true.
                return new HolderStatus() {
                    @Override
                    public boolean isValid() {
                        return true;
                    }

                    @NotNull
                    @Override
                    public Flags getFlags() {
                        return () -> true;
                    }
                };
            }

            @NotNull
            @Override
            public TrackedState getTrackedState() {
                return TrackedState.TRACKED;
            }
        };
    }

    @NotNull
    @Override
    public ItemSelection getSelection(boolean refsOnly) {
        // refsOnly is ignored; the answer matches getSelection().
        return getSelection();
    }

    @Override
    public boolean hasSelection() {
        // A branch alone does not count as a selection; only files or a stash do.
        return !files.isEmpty() || stash != null;
    }

    @Override
    public boolean isContextMenu() {
        return false;
    }

    @Override
    public boolean isIndexFocused() {
        return indexFocused;
    }

    @Override
    public boolean isPopup() {
        return false;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    /** The changes list selects files only, so an action that needs refs tells the user what to select. */
    @Override
    public boolean require(@NotNull String message, boolean branches, boolean remoteBranches, boolean tags) {
        // Asking for any kind of ref shows the message and fails, since only files can be chosen
        // here; otherwise it passes without a message.
        if (branches || remoteBranches || tags) {
            showMessage(message);
            return false;
        }
        return true;
    }

    @Override
    public void setMessage(@NotNull String message) {
        showMessage(message);
    }

    @Override
    public void showError(@NotNull String message) {
        // The first argument is the dialog's key, and the repository name is its title.
        Dialogs.showError("sgActionError", model.getName(), message, null, false, uiContext);
    }

    @Override
    public void showMessage(@NotNull String message) {
        Dialogs.showMessage("sgActionMessage", model.getName(), message, null, false, uiContext);
    }

    @NotNull
    @Override
    public SelectionInfo getSelectionInfo() {
        // Paths are resolved against the repository path. A file counts as staged when its index
        // type is neither NONE nor UNTRACKED.
        final List<Path> paths = new ArrayList<>();
        final Set<WorkingTreeFile> staged = new LinkedHashSet<>();
        for (WorkingTreeFile file : files) {
            paths.add(model.getPath().resolve(file.getPathString()));
            if (file.getIndexType() != FileState.NONE && file.getIndexType() != FileState.UNTRACKED) {
                staged.add(file);
            }
        }
        // The single path is passed only when exactly one file is selected; for example two files
        // give null there.
        return new SelectionInfo(WindowType.wt, paths, paths.size() == 1 ? paths.getFirst() : null, staged);
    }

    @NotNull
    @Override
    public SubmoduleCollection getSubmodules() {
        // The same view as getFileSelection, built anew on each call.
        return getFileSelection();
    }

    @NotNull
    @Override
    public RepositoryScope getRepositoryScope() {
        return new RepositoryScope() {
            @Override
            public boolean isSingleRepository() {
                return true;
            }

            @Override
            public boolean isInAnyState(@NotNull Set states) {
                // Only the .git directory under the repository path is inspected.
                final Path gitDir = model.getPath().resolve(".git");
                // A MERGE_HEAD decides the answer by itself: the result is whether MERGING was
                // asked for, and rebase state is not checked.
                if (Files.exists(gitDir.resolve("MERGE_HEAD"))) {
                    return states.contains(RepositoryState.MERGING);
                }
                // Either rebase directory counts as REBASING; with neither, the answer is false
                // whatever states are given. For example {REBASING} while MERGE_HEAD exists gives
                // false.
                return (Files.isDirectory(gitDir.resolve("rebase-merge")) || Files.isDirectory(gitDir.resolve("rebase-apply")))
                        && states.contains(RepositoryState.REBASING);
            }

            @Nullable
            @Override
            public SubmoduleHolder getSubmodule() {
                return null;
            }

            @Override
            public boolean isEnabledState() {
                return true;
            }

            @NotNull
            @Override
            public String getLabel() {
                return model.getName();
            }

            @Nullable
            @Override
            public EntryKind getEntryKind() {
                return null;
            }
        };
    }

    @NotNull
    @Override
    public SelectedFiles getFileSelection() {
        // The changes are mapped once per call into an unmodifiable list that the returned view
        // then shares.
        final List<FileChange> changes = files.stream().map(FrameActionEvent::toChange).toList();
        return new SelectedFiles() {
            @NotNull
            @Override
            public List<FileChange> getChanges() {
                return changes;
            }

            @NotNull
            @Override
            public Collection getEntries() {
                return files;
            }

            @Nullable
            @Override
            public ChangeUtil getType() {
                // DIRECTORY only when exactly one file is selected and it is a directory on disk;
                // an empty list or several files give FILE.
                return files.size() == 1 && Files.isDirectory(model.getPath().resolve(files.getFirst().getPathString())) ? ChangeUtil.DIRECTORY : ChangeUtil.FILE;
            }
        };
    }

    @NotNull
    @Override
    public Selection getRepositorySelection() {
        // Selects only this repository.
        return new Selection(List.of(model), List.of(), false);
    }

    @NotNull
    @Override
    public RepositoryPanel getRepositoryState() {
        return panel;
    }

    /** The file's change as the discard and stash steps read it. */
    @NotNull
    private static FileChange toChange(@NotNull WorkingTreeFile file) {
        // Path and ref share this one FilePath.
        final FilePath path = ContextRef.of(file.getPathString());
        return new FileChange() {
            @NotNull
            @Override
            public FilePath getPath() {
                return path;
            }

            @NotNull
            @Override
            public FilePath getRef() {
                return path;
            }

            @NotNull
            @Override
            public String getWorkingName() {
                return file.getPathString();
            }

            @NotNull
            @Override
            public String getIndexName() {
                return file.getPathString();
            }

            @NotNull
            @Override
            public String getLabelText() {
                return file.getPathString();
            }

            @NotNull
            @Override
            public ChangeUtil getKind() {
                // Deleted only when removed in the working tree; any other state counts as a plain
                // file.
                return file.getWtType() == FileState.REMOVED ? ChangeUtil.DELETED : ChangeUtil.FILE;
            }

            @Nullable
            @Override
            public RenameInfo getRename() {
                return null;
            }

            @NotNull
            @Override
            public FileState getWorkTreeState() {
                return file.getWtType();
            }

            @NotNull
            @Override
            public StatusCode getIndexState() {
                // STAGED maps to RENAMED, and TYPE_CHANGED counts as MODIFIED; NONE, UNTRACKED and
                // any other type read as UNMODIFIED.
                return switch (file.getIndexType()) {
                    case ADDED -> StatusCode.ADDED;
                    case MODIFIED, TYPE_CHANGED -> StatusCode.MODIFIED;
                    case REMOVED -> StatusCode.REMOVED;
                    case STAGED -> StatusCode.RENAMED;
                    case CONFLICTED -> StatusCode.CONFLICTED;
                    default -> StatusCode.UNMODIFIED;
                };
            }

            @Nullable
            @Override
            public SubmoduleState getSubmoduleState() {
                return null;
            }

            // Line counts are reported as zero; no diff is read for these changes.
            @Override
            public int getAddedLines() {
                return 0;
            }

            @Override
            public int getRemovedLines() {
                return 0;
            }

            @Override
            public int getModifiedLines() {
                return 0;
            }
        };
    }
}
