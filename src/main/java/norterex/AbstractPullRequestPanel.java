/*
 * Base dialog panel that puts a repository chooser above a form built by subclasses. createControl
 * fills the chooser from the repository list and seeds the selection. It then lets the subclass
 * build the form, syncs the selection with the chooser and lays both out on a grid. Every chooser
 * change goes through updateSelectedRepository into onRepositoryChanged. applySelection reads the
 * final choice, asks the subclass to store it, and only then lets the superclass finish.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractPullRequestPanel extends PanelDialog {
    private final List repositoryList;
    private LabelColumnBase repositoryChooser;
    private RepoId selectedRepository;

    protected AbstractPullRequestPanel(@NotNull List repositoryList, int style, @NotNull String title, String description, String helpId, @Nullable CellLayout layout, @NotNull UiContext uiContext) {
        super(style, title, description, helpId, layout, uiContext);
        this.repositoryList = repositoryList;
    }

    @Override
    @NotNull
    protected final Control createControl(@NotNull Composite parent) {
        Composite composite = CompositeFactory.wrap(parent);
        this.repositoryChooser = new RepositoryChooser(this, "Repository", composite);
        this.repositoryChooser.setItems(this.repositoryList);
        this.repositoryChooser.setOnChange((change) -> {
            this.updateSelectedRepository();
        });
        // The first entry seeds the selection so getSelectedRepository has a value while
        // createFormContent runs. getFirst throws on an empty list, so the list must hold at least
        // one repository.
        this.selectedRepository = (RepoId)this.repositoryList.getFirst();
        Composite formComposite = CompositeFactory.wrap(composite);
        this.createFormContent(formComposite);
        // Runs after the form exists, so onRepositoryChanged can update form widgets for whatever
        // the chooser currently shows.
        this.updateSelectedRepository();
        // Applies the superclass's button arguments to the chooser once the form and initial sync
        // are done; subclasses may override setRepositorySelection to change this.
        this.setRepositorySelection(this.buttonArgs);
        GridBuilder grid = GridBuilder.of(composite);
        grid.alignTop();
        grid.alignLeft();
        grid.grabExcess();
        grid.noMargins();
        grid.equalColumns();
        grid.equalRows();
        grid.place(this.repositoryChooser.getControl(), 0, 0);
        grid.span(formComposite, 2, 0, 1, 3);
        return composite;
    }

    @Override
    protected final void applySelection() {
        // Reads the chooser directly instead of trusting the last change callback, so
        // storeSelection sees the value shown when the user applies.
        this.selectedRepository = (RepoId)this.repositoryChooser.getSelection();
        this.storeSelection();
        super.applySelection();
    }

    protected void setRepositorySelection(@NotNull ButtonArgs args) {
        this.repositoryChooser.setSelection(args);
    }

    @NotNull
    public final RepoId getSelectedRepository() {
        return this.selectedRepository;
    }

    /**
     * Keeps the field and the subclass notification in step; every chooser change and the initial
     * build pass through here.
     */
    private void updateSelectedRepository() {
        this.selectedRepository = (RepoId)this.repositoryChooser.getSelection();
        this.onRepositoryChanged(this.selectedRepository);
    }

    protected abstract void createFormContent(Composite parent);

    protected abstract void storeSelection();

    protected abstract void onRepositoryChanged(RepoId repository);
}
