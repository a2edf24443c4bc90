package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The event an action is triggered by: the repository and what is selected where the action was invoked.
 */
public interface ActionEvent {
    /**
     * findModel and getRepository are aliases of getModel and return the same model.
     */
    @NotNull
    default Model findModel() {
        return getModel();
    }

    @NotNull
    RefGroup getCurrentGroup();

    @NotNull
    Model getModel();

    /**
     * getRefSelection and getContext are aliases of getSelection() without the refsOnly flag.
     */
    @NotNull
    default ItemSelection getRefSelection() {
        return getSelection();
    }

    @NotNull
    default Model getRepository() {
        return getModel();
    }

    @NotNull
    Set<?> getSelectedNodes();

    /** The node the action was invoked on. */
    @NotNull
    NodePanel getNode();

    @NotNull
    Set<?> getSelectedRepositories();

    @NotNull
    ItemSelection getSelection();

    @NotNull
    ItemSelection getSelection(boolean refsOnly);

    @NotNull
    default ItemSelection getContext() {
        return getSelection();
    }

    /** The refs the action was invoked on. */
    @NotNull
    default ActionScope getScope() {
        // A new scope is built on every call from the selection as it is at that moment, so hold
        // the result only while the selection can't change.
        return new ActionScope(getSelection());
    }

    /** The remote of the repository to use when no remote is selected. */
    @NotNull
    default RemoteContext getRemoteContext() {
        // Built from all remote entries of the repository's ref table, whatever is selected.
        return new RemoteContext(getModel().getRefState().getRefTable().getRemoteEntries());
    }

    boolean hasSelection();

    boolean isContextMenu();

    boolean isIndexFocused();

    boolean isPopup();

    boolean isReadOnly();

    /** Whether the selection fits the action; if not, the message tells the user what to select. */
    boolean require(@NotNull String message, boolean branches, boolean remoteBranches, boolean tags);

    void setMessage(@NotNull String message);

    void showError(@NotNull String message);

    void showMessage(@NotNull String message);

    @NotNull
    SelectionInfo getSelectionInfo();

    @NotNull
    SubmoduleCollection getSubmodules();

    @NotNull
    default SubmoduleCollection getCollection() {
        return getSubmodules();
    }

    @NotNull
    RepositoryScope getRepositoryScope();

    /** The files selected in the working tree table. */
    @NotNull
    SelectedFiles getFileSelection();

    /** The repositories and groups selected in the repository tree. */
    @NotNull
    Selection getRepositorySelection();

    @NotNull
    default Selection getNodeSelection() {
        return getRepositorySelection();
    }

    /** The panel of the repository, which knows whether work is running on it. */
    @NotNull
    RepositoryPanel getRepositoryState();
}
