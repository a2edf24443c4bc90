/*
 * A resizable "files" tab holding a toolbar, a tree view, an LFS problem panel and a files view.
 * createToolbar creates the toolbar holder, and createContent builds the three views.
 * setSelectionKeys and setActions use those views without null checks, so createContent must run
 * first; update checks treeView for null itself. updateToolbar does nothing until actions are set.
 * After that, setActions fills the toolbar from the action map.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import com.miratra.norterex.Actions;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FilesPanel extends BaseTab {

    /**
     * One filter root per panel; its default key is the tab's only default key.
     */
    private final FilterRoot filterRoot = FilterRoot.create();
    private final SelectionModel selectionModel;
    private final TreeModel treeModel;
    private final WorkingTreeSettings settings;
    private final DateFormats dateFormats;
    private final FilesConfig config;
    private TreeView treeView;
    private LfsProblemPanel detailView;
    private ControlHolder toolbar;
    private ActionMap actions;
    private FilesView filesView;

    public FilesPanel(SelectionModel selectionModel, TreeModel treeModel, WorkingTreeSettings settings, DateFormats dateFormats, TabSelection host, FilesConfig config) {
        super("files", "Files", host);
        this.selectionModel = selectionModel;
        this.treeModel = treeModel;
        this.settings = settings;
        this.dateFormats = dateFormats;
        this.config = config;
    }

    @Override
    protected Control createToolbar(@NotNull Composite composite) {
        Composite wrapper = CompositeFactory.createComposite(composite);
        // The holder is kept so that updateToolbar can fill it once actions arrive.
        this.toolbar = this.selectionModel.createHolder(this.filterRoot, wrapper);
        return wrapper;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        // The supplier reads the panel state lazily, each time the builder asks for it.
        ControlBuilder builder = new ControlBuilder(parent, () -> this.selectionModel.getPanelState());
        GridLayoutFactory factory = GridLayoutFactory.create(builder.getParent());
        this.treeView = builder.add(new TreeView());
        this.detailView = builder.add(new LfsProblemPanel());
        this.filesView = new FilesView(this.treeModel, this.config, this.dateFormats, this.settings.getSettingsModel(), factory.getLayout());
        // The files view listens to the selection model, so selection changes reach it directly.
        this.selectionModel.addListener(this.filesView);
        return builder.add(factory);
    }

    @Override
    protected Set getSelectedKeys() {
        return this.selectionModel.getKeys();
    }

    @Override
    protected Set getDefaultKeys() {
        return Collections.singleton(this.filterRoot.getDefaultKey());
    }

    public void setSelectionKeys(@Nullable Model model, @NotNull Set keys) {
        this.treeView.setModel(model);
        // Keeps only keys whose key object equals the model's key; a null model keeps none. Keys
        // are cast to RepoEntry, so any other type throws.
        Set states = (Set) keys.stream().filter(key -> model != null && ((RepoEntry) key).getKeyObject().equals(model.getKey())).collect(Collectors.toSet());
        // Problem states are shown only when exactly one key matches. For example, two matching
        // keys give an empty set.
        Set nodes = states.size() == 1 ? ((RepoEntry) states.iterator().next()).getProblemStates() : Set.of();
        this.detailView.setProblemStates(nodes);
    }

    /** Shows the files of the selected repository, as its last refresh read it. */
    public void update(@Nullable FileStatus repository, @NotNull List<RepositoryTab> tabs) {
        // Before createContent, treeView is null and the call does nothing. The tabs argument is
        // not read, and keys are always empty, so the detail panel is cleared.
        if (this.treeView != null) {
            setSelectionKeys(repository != null ? ModelRegistry.find(repository.getPath()) : null, Set.of());
        }
    }

    public void setActions(@NotNull ActionMap actions) {
        this.actions = actions;
        // Requires createContent to have run, because treeView is used without a null check.
        this.treeView.setSelection(actions);
        this.updateToolbar();
    }

    @NotNull
    public FilterRoot getFilter() {
        return this.filterRoot;
    }

    public FilesView getFilesView() {
        return this.filesView;
    }

    private void updateToolbar() {
        if (this.actions == null) {
            return;
        }

        // Fills the toolbar with nine actions in a fixed order. setEnabled(false) follows only the
        // first and second entries, and the popup provider is set to null.
        this.toolbar.configure(builder -> {
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_FIRST));
            builder.setEnabled(false);
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_SECOND));
            builder.setEnabled(false);
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_THIRD));
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_FOURTH));
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_FIFTH));
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_SIXTH));
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_SEVENTH));
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_EIGHTH));
            builder.add(this.actions.find(Actions.FILES_TOOLBAR_NINTH));
            builder.setProvider((PopupMenuProvider) null);
        });
    }
}
