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

    private final FilterRoot key = FilterRoot.create();
    private final SelectionModel repositoryModel;
    private final TreeModel treeModel;
    private final WorkingTreeSettings settings;
    private final DateFormats imageLoader;
    private final FilesConfig config;
    private TreeView treeView;
    private LfsProblemPanel detailView;
    private ControlHolder toolbar;
    private ActionMap selection;
    private FilesView filesView;

    public FilesPanel(SelectionModel repositoryModel, TreeModel treeModel, WorkingTreeSettings settings, DateFormats imageLoader, TabSelection host, FilesConfig config) {
        super("files", "Files", host);
        this.repositoryModel = repositoryModel;
        this.treeModel = treeModel;
        this.settings = settings;
        this.imageLoader = imageLoader;
        this.config = config;
    }

    @Override
    protected Control createToolbar(@NotNull Composite composite) {
        Composite wrapper = CompositeFactory.createComposite(composite);
        this.toolbar = this.repositoryModel.createHolder(this.key, wrapper);
        return wrapper;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @NotNull
    @Override
    protected Control createContent(@NotNull Composite parent) {
        ControlBuilder builder = new ControlBuilder(parent, () -> this.repositoryModel.getPanelState());
        GridLayoutFactory factory = GridLayoutFactory.create(builder.getParent());
        this.treeView = builder.add(new TreeView());
        this.detailView = builder.add(new LfsProblemPanel());
        this.filesView = new FilesView(this.treeModel, this.config, this.imageLoader, this.settings.getSettingsModel(), factory.getLayout());
        this.repositoryModel.addListener(this.filesView);
        return builder.add(factory);
    }

    @Override
    protected Set getSelectedKeys() {
        return this.repositoryModel.getKeys();
    }

    @Override
    protected Set getDefaultKeys() {
        return Collections.singleton(this.key.getDefaultKey());
    }

    public void setSelectionKeys(@Nullable Model model, @NotNull Set keys) {
        this.treeView.setModel(model);
        Set states = (Set) keys.stream().filter(key -> model != null && ((RepoEntry) key).getKeyObject().equals(model.getKey())).collect(Collectors.toSet());
        Set nodes = states.size() == 1 ? ((RepoEntry) states.iterator().next()).getProblemStates() : Set.of();
        this.detailView.setProblemStates(nodes);
    }

    /** Shows the files of the selected repository, as its last refresh read it. */
    public void update(@Nullable FileStatus repository, @NotNull List<RepositoryTab> tabs) {
        if (this.treeView != null) {
            setSelectionKeys(repository != null ? ModelRegistry.find(repository.getPath()) : null, Set.of());
        }
    }

    public void setActions(@NotNull ActionMap selection) {
        this.selection = selection;
        this.treeView.setSelection(selection);
        this.updateToolbar();
    }

    @NotNull
    public FilterRoot getFilter() {
        return this.key;
    }

    public FilesView getFilesView() {
        return this.filesView;
    }

    private void updateToolbar() {
        if (this.selection == null) {
            return;
        }

        this.toolbar.configure(builder -> {
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_FIRST));
            builder.setEnabled(false);
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_SECOND));
            builder.setEnabled(false);
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_THIRD));
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_FOURTH));
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_FIFTH));
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_SIXTH));
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_SEVENTH));
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_EIGHTH));
            builder.add(this.selection.find(Actions.FILES_TOOLBAR_NINTH));
            builder.setProvider((PopupMenuProvider) null);
        });
    }
}
