/*
 * Builds a vertical stack: a bar of view toggle buttons, a configurable tool list, the repository
 * tab area, and a split with the view pages above the log. Each page is a split or a fill-layout
 * container. Each container getter hands out a fresh page in a stack kept per container, and
 * setViews later shows the pages that hold the active repository's controls. The current view and
 * any repository phase decide which top-level page is visible. Split weights are read from the
 * settings store under "layout." plus the split's name when the panel is built, and written back
 * when the root is disposed.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The layout of the views of a repository in the main window: a tool bar, the tab strip of the repository, one page per
 * kind of view and the output log below them. The views put their controls into the containers it offers; the sizes
 * of the split panes are kept in the local storage.
 */
public final class ToolPanel {
    /** Whether the layouts of the panes can be switched by commands. */
    public static final boolean layoutsEnabled = LicenseSettings.getBoolean("ui.layouts", false);

    @NotNull
    private final Composite root;
    @NotNull
    private final ControlHolder toolList;
    @NotNull
    private final SettingsStore storage;
    /**
     * Every split created through sash, so their weights can be restored and stored together.
     */
    private final List<SashForm> sashes = new ArrayList<>();
    /**
     * Maps each view container to the stack inside it that holds one page per repository; entries
     * are added lazily by page.
     */
    private final Map<Composite, PanelContainer> stacks = new HashMap<>();
    /**
     * The stack of top-level pages; setView chooses which of them is shown.
     */
    private final PanelContainer pages;
    private final Composite repoTabContainer;
    private final Composite logContainer;
    private final Composite cloneContainer;
    private final Composite historyPage;
    private final Composite wtPage;
    private final Composite refsPage;
    private final Composite stashesPage;
    private final Composite reflogPage;
    private final Composite graphContainer;
    private final Composite graphFilesContainer;
    private final Composite commitFilesContainer;
    private final Composite fileHistoryContainer;
    private final Composite historyContainer;
    private final Composite branchesContainer;
    private final Composite stashContainer;
    private final Composite reflogContainer;
    private final Composite workingTreeContainer;
    private final Composite trackingContainer;
    private final Composite stagingContainer;
    /**
     * Kept even while a phase is set, so that clearing the phase returns to the last chosen view.
     */
    @NotNull
    private RepositoryView view = RepositoryView.history;
    @Nullable
    private RepositoryPhase phase;
    private int limit;

    public ToolPanel(@NotNull PanelContainer center, @NotNull ActionHost host, @Nullable ToolsSettings toolsSettings,
                     @NotNull SettingsStore storage) {
        this.storage = storage;
        root = new Composite(center, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        root.setLayout(layout);
        // Created first, so the grid places the buttons above the tool list, the tab area and the
        // main split; a GridLayout lays out its children in creation order.
        createViewButtons(host);
        toolList = ControlHolder.create(root);
        toolList.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        repoTabContainer = container(root);
        repoTabContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        // The only row that grabs extra vertical space, so it takes all the height the bars leave.
        final SashForm main = sash(root, SWT.VERTICAL, "main");
        main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Created before the log container, so the pages sit above the log in the vertical split.
        pages = new PanelContainer(main);
        logContainer = container(main);

        historyPage = sash(pages, SWT.VERTICAL, "history");
        graphContainer = container(historyPage);
        final SashForm files = sash(historyPage, SWT.HORIZONTAL, "historyFiles");
        graphFilesContainer = container(files);
        commitFilesContainer = container(files);

        wtPage = sash(pages, SWT.HORIZONTAL, "wt");
        workingTreeContainer = container(wtPage);
        final SashForm staging = sash(wtPage, SWT.VERTICAL, "staging");
        stagingContainer = container(staging);
        trackingContainer = container(staging);

        refsPage = sash(pages, SWT.HORIZONTAL, "refs");
        branchesContainer = container(refsPage);
        historyContainer = container(refsPage);

        // The stash and clone pages are plain containers, not splits, so they have no stored
        // weights.
        stashesPage = container(pages);
        stashContainer = container(stashesPage);

        reflogPage = sash(pages, SWT.VERTICAL, "reflog");
        reflogContainer = container(reflogPage);
        fileHistoryContainer = container(reflogPage);

        cloneContainer = container(pages);

        for (SashForm sash : sashes) {
            restoreWeights(sash);
        }
        // The loop has already given main its stored weights or equal ones. Reading again with
        // {85, 15} as defaults gives the pages 85 parts and the log 15 parts when nothing is
        // stored.
        main.setWeights(readWeights("main", 2, new int[] {85, 15}));
        // Weights are saved only at disposal, so changes made during a session are stored when the
        // root goes.
        root.addListener(SWT.Dispose, event -> {
            for (SashForm sash : sashes) {
                storeWeights(sash);
            }
        });
        // Shows the page for the initial history view.
        setView(view);
    }

    /** One toggle button per view of the repository; pressing it asks the host for that view. */
    private void createViewButtons(@NotNull ActionHost host) {
        final Composite bar = new Composite(root, SWT.NONE);
        bar.setLayout(new org.eclipse.swt.layout.RowLayout(SWT.HORIZONTAL));
        final String[] labels = {"Working Tree", "Log", "Branches", "Stashes", "Reflog"};
        final RepositoryView[] views = {RepositoryView.wt, RepositoryView.history, RepositoryView.refs, RepositoryView.stashes, RepositoryView.reflog};
        final List<org.eclipse.swt.widgets.Button> buttons = new ArrayList<>();
        for (int i = 0; i < views.length; i++) {
            final RepositoryView target = views[i];
            final org.eclipse.swt.widgets.Button button = new org.eclipse.swt.widgets.Button(bar, SWT.TOGGLE);
            button.setText(labels[i]);
            button.setData(target);
            button.addListener(SWT.Selection, event -> host.showView(target, null));
            buttons.add(button);
        }
        // Keeps the toggles in step with the view the host was asked for, whoever asked: only the
        // button whose data is that view stays selected.
        final ContextListener listener = () -> buttons.forEach(button -> button.setSelection(button.getData() == host.getRequestedView()));
        host.addListener(listener);
        // Unregisters from the host when the bar is disposed, so the host keeps no listener for
        // disposed buttons.
        bar.addListener(SWT.Dispose, event -> host.removeListener(listener));
        // Sets the initial selection before any context change arrives.
        listener.contextChanged();
    }

    @NotNull
    private static Composite container(@NotNull Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // FillLayout lets the single control a view puts into the container take its whole area.
        container.setLayout(new FillLayout());
        return container;
    }

    @NotNull
    private SashForm sash(@NotNull Composite parent, int orientation, @NotNull String name) {
        // The name becomes the suffix of the key for the stored weights, e.g. "layout.history".
        final SashForm sash = new SashForm(parent, orientation | SWT.SMOOTH);
        sash.setData("layoutName", name);
        sashes.add(sash);
        return sash;
    }

    private void restoreWeights(@NotNull SashForm sash) {
        // A SashForm's children include a Sash widget between each two panes, so subtracting them
        // counts the panes: two panes and one sash give 3 - 1 = 2.
        final int count = sash.getChildren().length - countSashes(sash);
        // A split with fewer than two panes is left as it is. Otherwise every pane defaults to
        // weight 1, which gives equal sizes.
        if (count > 1) {
            final int[] defaults = new int[count];
            java.util.Arrays.fill(defaults, 1);
            sash.setWeights(readWeights((String) sash.getData("layoutName"), count, defaults));
        }
    }

    private static int countSashes(@NotNull SashForm sash) {
        int count = 0;
        for (Control child : sash.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Sash) {
                count++;
            }
        }
        return count;
    }

    @NotNull
    private int[] readWeights(@NotNull String name, int count, @NotNull int[] defaults) {
        // Stored as comma-separated integers, e.g. "70,30".
        final String value = storage.getString("layout." + name, null);
        if (value == null) {
            return defaults;
        }
        final String[] parts = value.split(",");
        // setWeights needs exactly one weight per pane, so a value with another count, e.g.
        // "70,30" for three panes, falls back to the defaults.
        if (parts.length != count) {
            return defaults;
        }
        final int[] weights = new int[count];
        try {
            for (int i = 0; i < count; i++) {
                // Zero or negative weights are raised to 1, e.g. "0,40" gives {1, 40}; any part
                // that is not an integer makes the whole value fall back to the defaults.
                weights[i] = Math.max(1, Integer.parseInt(parts[i].trim()));
            }
        } catch (NumberFormatException e) {
            return defaults;
        }
        return weights;
    }

    private void storeWeights(@NotNull SashForm sash) {
        final StringBuilder value = new StringBuilder();
        // Writes the current weights in the form readWeights parses, e.g. {70, 30} as "70,30".
        for (int weight : sash.getWeights()) {
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(weight);
        }
        storage.setString("layout." + sash.getData("layoutName"), value.toString());
    }

    @NotNull
    public Control getControl() {
        return root;
    }

    @NotNull
    public ToolPanel getPanel() {
        return this;
    }

    /** The tool bar above the views. */
    @NotNull
    public ControlHolder getToolList() {
        return toolList;
    }

    public void clearTools() {
        // An empty configuration replaces whatever setToolItems set up.
        toolList.configure(builder -> { });
    }

    /** Enables the views while the window is active and shows the busy cursor while it works. */
    public void setActive(boolean active, @Nullable WorkState state) {
        if (root.isDisposed()) {
            return;
        }
        // Disabling the root also blocks input to every view beneath it.
        root.setEnabled(active);
        // A null cursor restores the default one when the state is not busy.
        root.setCursor(state == WorkState.BUSY ? root.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
    }

    /** The number of repositories whose views are kept loaded. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        // A negative limit is stored as 0.
        this.limit = Math.max(0, limit);
    }

    /** A page of its own in the container for one repository's view; setViews shows the pages of the active repository. */
    @NotNull
    private Composite page(@NotNull Composite container) {
        // Each call adds a new page, so a view should take its container once per repository; the
        // stack inside the container is created on first use.
        return container(stacks.computeIfAbsent(container, PanelContainer::new));
    }

    @NotNull public Composite getRepoTabContainer() { return page(repoTabContainer); }
    @NotNull public Composite getGraphContainer() { return page(graphContainer); }
    @NotNull public Composite getGraphFilesContainer() { return page(graphFilesContainer); }
    @NotNull public Composite getCommitFilesContainer() { return page(commitFilesContainer); }
    @NotNull public Composite getFileHistoryContainer() { return page(fileHistoryContainer); }
    @NotNull public Composite getHistoryContainer() { return page(historyContainer); }
    @NotNull public Composite getLogContainer() { return page(logContainer); }
    @NotNull public Composite getBranchesContainer() { return page(branchesContainer); }
    @NotNull public Composite getStashContainer() { return page(stashContainer); }
    @NotNull public Composite getReflogContainer() { return page(reflogContainer); }
    @NotNull public Composite getWorkingTreeContainer() { return page(workingTreeContainer); }
    @NotNull public Composite getTrackingContainer() { return page(trackingContainer); }
    @NotNull public Composite getStagingContainer() { return page(stagingContainer); }
    @NotNull public Composite getCloneContainer() { return page(cloneContainer); }

    /**
     * Takes the controls of the views of the active repository and the operation that creates the repository, if any.
     */
    public void setViews(@Nullable Control history, @Nullable Control branches, @Nullable Control stash,
                         @Nullable Control reflog, @Nullable Control graph, @Nullable Control fileHistory,
                         @Nullable Control graphFiles, @Nullable Control commitFiles, @Nullable Control workingTree,
                         @Nullable Control tracking, @Nullable Control staging, @Nullable Control log,
                         @Nullable Control repoTab, @Nullable Control clone, @Nullable Control viewState,
                         @Nullable RepositoryPhase phase) {
        // Null controls are skipped by the inner loop's condition.
        for (Control control : new Control[] {history, branches, stash, reflog, graph, fileHistory, graphFiles, commitFiles, workingTree, tracking, staging, log, repoTab, clone, viewState}) {
            // Walks up from each control to the ancestor that is a page of one of the stacks and
            // shows that page. A control outside all stacks walks to the top and shows nothing.
            // The top-level pages stack is not in the map, so only per-repository pages are
            // switched here.
            for (Control page = control; page != null; page = page.getParent()) {
                if (stacks.containsValue(page.getParent())) {
                    ((PanelContainer) page.getParent()).show(page);
                    break;
                }
            }
        }
        // Applied after the pages are shown, so the top-level page follows the repository's phase.
        setPhase(phase);
    }

    /** While the repository is being created, the progress of that is shown instead of the views. */
    public void setPhase(@Nullable RepositoryPhase phase) {
        this.phase = phase;
        setView(view);
    }

    /** Offers the menu entries of the history, branches and reflog views in the menu of the tool bar, in this order. */
    public void setToolItems(@NotNull PopupProviderSource history, @NotNull PopupProviderSource branches, @NotNull PopupProviderSource reflog) {
        // The lambda runs each time the menu is filled, so each source creates a fresh provider
        // then; a source that returns no provider, such as ToolItems with no commands, adds
        // nothing.
        toolList.configure(builder -> builder.setProvider(menu -> {
            for (PopupProviderSource source : new PopupProviderSource[] {history, branches, reflog}) {
                final PopupMenuProvider provider = source.createPopupProvider();
                if (provider != null) {
                    provider.fillMenu(menu);
                }
            }
        }));
    }

    public void setView(@NotNull RepositoryView view) {
        this.view = view;
        // Any phase hides the views behind the clone container, but the view is still stored, so
        // setPhase(null) brings back the chosen page.
        if (phase != null) {
            pages.show(cloneContainer);
            return;
        }
        // Each view maps to exactly one top-level page.
        pages.show(switch (view) {
            case wt -> wtPage;
            case history -> historyPage;
            case refs -> refsPage;
            case stashes -> stashesPage;
            case reflog -> reflogPage;
        });
    }

    public void updateLayout() {
        // Laying out with all set also lays out nested children, so controls added to the pages
        // get their sizes.
        if (!root.isDisposed()) {
            root.layout(true, true);
        }
    }
}
