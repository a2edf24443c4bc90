/*
 * Builds the clone options page and turns its settings into one call to cloneAction.execute. The
 * page offers submodules, which refs to fetch, history depth, a partial clone size limit and the
 * credential helper, plus a switchable area holding one ref panel per enabled hosting provider
 * configuration. createControl must run before any other method because it creates every widget
 * and layout field the others read. setRemoteRefs later fills both ref selectors and records
 * whether partial clone is possible. createPanelSwitcher returns an action that shows the matching
 * provider panel, and applyOptions reads the widgets, saves depth and size preferences, and starts
 * the clone.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneOptionsPage extends OptionsPage implements EditorValidator {

    // members
    private final CloneAction       cloneAction;
    private final Preferences       preferences;
    private final HostingProviders  registry;
    private final AppSettings       appSettings;
    /**
     * Written only by setRemoteRefs; until then it stays false, so updateEnabledState keeps the
     * skip and size rows disabled.
     */
    private       boolean           partialCloneSupported;

    // ui
    private CheckBox                  includeSubmodules;
    private CheckBox                  fetchAllRefs;
    private CheckBox                  fetchAllCommits;
    private SpinnerField              commitCount;
    private RefSelector               fetchOnlyRef;
    private RefSelector               checkoutBranch;
    private CheckBox                  skipLargeFiles;
    private SpinnerField              maxFileSize;
    private CheckBox                  credentialHelper;

    /**
     * Shows either branchListRoot, an empty default composite, or one provider panel from
     * refPanelsByProvider; applyOptions compares the shown control by identity to work out which
     * provider is active.
     */
    private PanelContainer            branchList;
    private Control                   branchListRoot;
    private Map<HostingProviderUiFactory, Composite>
       	refPanelsByProvider;

    /**
     * Kept as fields so updateEnabledState can enable or disable whole rows at once instead of
     * single widgets.
     */
    private GridBuilder               fetchLayout;
    private GridBuilder               checkoutLayout;
    private GridBuilder               commitCountLayout;
    private GridBuilder               skipLayout;
    private GridBuilder               sizeLayout;

    private final Executor executor;

    public CloneOptionsPage(
    		@NotNull CloneAction cloneAction,
    		@NotNull Preferences preferences,
    		@NotNull HostingProviders registry,
    		@NotNull AppSettings appSettings,
    		@NotNull Executor executor) {
    	super("Selection", cloneAction);

        this.cloneAction = cloneAction;
        this.preferences = preferences;
        this.registry = registry;
        this.appSettings = appSettings;
        this.executor = executor;
    }

    @Override
    public void checkEditor(@NotNull Editor editor) throws ValidationException {
        // Each editor is checked only while its value would be used: the fetch-only ref while all
        // refs are not fetched, the count while not all commits are fetched, and the size while
        // large files are skipped; any other editor always passes.
        if ((editor == fetchOnlyRef.getControl()) && !fetchAllRefs.isChecked()) {
            if (fetchOnlyRef.getSelection() == null) {
            	throw new ValidationException("Please specify a valid ref to clone.");
            }
        } else if (editor == commitCount.getControl() && !fetchAllCommits.isChecked()) {
            // getValue is called only for its SettingsValidationException on unparseable or
            // out-of-range input; the value itself is discarded.
            try {
                commitCount.getValue();
            } catch (SettingsValidationException e) {
            	throw new ValidationException("Please enter a valid commit count.");
            }
        } else if (editor == maxFileSize.getControl() && skipLargeFiles.isChecked()) {
            try {
                maxFileSize.getValue();
            } catch (SettingsValidationException e) {
            	throw new ValidationException("Please enter a valid file size in megabytes.");
            }
        }
    }

    @Override
    public String getDescription() {
        return "Customize how and what to clone.";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull Composite parent) {
        Composite composite = CompositeFactory.create(parent);

        includeSubmodules = new CheckBox("Include Submodules", composite);
        
        fetchAllRefs = new CheckBox("Fetch all Heads and Tags", composite);
        fetchOnlyRef = new RefSelector("Fetch Only", composite, true);
        
        Control fetchOnlyNoteLabel = LabelFactory.create("Note: Pull or Fetch will not bring other refs, you will need to use " + RefHints.getRefSpec() + ".", UiThread.getFonts().getNoteFont(), composite);

        fetchAllCommits = new CheckBox("Fetch all commits", composite);
        // Accepts 1 to 9999 commits and starts from the "clone.depth" preference (default 1),
        // which applyOptions writes back whenever a limited depth is used.
        commitCount = new SpinnerField("Fetch only the latest", composite, 1, 9999);

        commitCount.setValue(preferences.getInt("clone.depth", 1));
        Label commitsLabel = CompositeFactory.createLabel("commits", composite);

        checkoutBranch = new RefSelector("Check Out Branch", composite, false);
        checkoutBranch.init();

        PartialCloneHelper partialHelper = new PartialCloneHelper(true);

        skipLargeFiles = new CheckBox("Skip large files (\"partial clone\")", composite);
        // Accepts 1 to 99999 megabytes and starts from the "cloneSkipSize" preference (default
        // 50), which applyOptions saves when skipping is on.
        maxFileSize = new SpinnerField("Omit files larger than", composite, 1, 99999);
        maxFileSize.setValue(preferences.getInt("cloneSkipSize", 50));
        Control partialSizeUnitLabel = partialHelper.wrap(CompositeFactory.createLabel("MB", partialHelper.createPanel(composite)));

        partialHelper.setHelpText("partialWarning", builder -> {
            builder.appendTitle("Warning!");
            builder.setSize(2);
            builder.append("This functionality depends on the capabilities of your server.");
            builder.setSize(1);
            builder.append("Once the clone has finished, check the Output view for possible warnings.");
        });

        credentialHelper = new CheckBox("Configure newly cloned repository to use NorteRex as credential helper", composite);
        // The checkbox can only be used when git settings report the own credential helper; only
        // then is its checked state loaded from the app setting, otherwise it is left as created.
        boolean isUserLoggedIn = appSettings.getGitSettingsValue().isOwnCredentialHelper();
        credentialHelper.setEnabled(isUserLoggedIn);
        if (isUserLoggedIn) {
        	credentialHelper.setChecked(appSettings.isConfigureCredentialHelper());
        }

        // Five columns (spacer, gap, spacer, gap, spacer) hold the count spinner and its "commits"
        // label; it is built before fetchLayout because fetchLayout nests it as its last row.
        commitCountLayout = new GridBuilder(composite);
        commitCountLayout.reset();
        commitCountLayout.addSpacer();
        commitCountLayout.addGap();
        commitCountLayout.addSpacer();
        commitCountLayout.addGap();
        commitCountLayout.addSpacer();
        commitCountLayout.nextRow();
        commitCountLayout.addLabeledCell(commitCount.getControl(), commitCountLayout.currentRow(), 1);
        commitCountLayout.addAlignedCell(commitsLabel, commitCountLayout.currentColumn(), 5, Alignment.CENTER, Alignment.FILL);

        // Rows in order: the fetch-only selector, the note spanning three columns, the
        // fetch-all-commits checkbox, and the nested commit count row, so one setEnabled covers
        // all of them.
        fetchLayout = new GridBuilder(composite);
        fetchLayout.reset();
        fetchLayout.addSpacer();
        fetchLayout.addGap();
        fetchLayout.addSpacer();
        fetchLayout.nextRow();
        fetchLayout.addLabeledCell(fetchOnlyRef.getControl(), fetchLayout.currentRow(), 1);
        fetchLayout.nextRow();
        fetchLayout.addCell(fetchOnlyNoteLabel, fetchLayout.currentRow(), 3);
        fetchLayout.nextRow();
        fetchLayout.addCellSpanning(fetchAllCommits, fetchLayout.currentRow(), 1, 1, 3);
        fetchLayout.nextRow();
        fetchLayout.addCellSpanning(commitCountLayout, fetchLayout.currentRow(), 1, 1, 3);

        checkoutLayout = new GridBuilder(composite);
        checkoutLayout.addSpacer();
        checkoutLayout.addGap();
        checkoutLayout.addFill();
        checkoutLayout.nextRow();
        checkoutLayout.addLabeledCell(checkoutBranch.getControl(), checkoutLayout.currentRow(), 0);

        skipLayout = new GridBuilder(composite);
        skipLayout.addSpacer();
        skipLayout.addGap();
        skipLayout.addFill();
        skipLayout.nextRow();
        skipLayout.addCell(skipLargeFiles, skipLayout.currentRow(), 0);

        sizeLayout = new GridBuilder(composite);
        sizeLayout.reset();
        sizeLayout.addSpacer();
        sizeLayout.addGap();
        sizeLayout.addSpacer();
        sizeLayout.addGap();
        sizeLayout.addSpacer();
        sizeLayout.nextRow();
        sizeLayout.addLabeledCell(maxFileSize.getControl(), sizeLayout.currentRow(), 1);
        sizeLayout.addAlignedCell(partialSizeUnitLabel, sizeLayout.currentColumn(), sizeLayout.currentIndex(), Alignment.CENTER, Alignment.FILL);

        // branchListRoot is created inside branchList so it can be shown through branchList.show
        // like any provider panel.
        branchList = new PanelContainer(composite);
        branchListRoot = CompositeFactory.create(branchList);

        // set defaults
        includeSubmodules.setChecked(true);
        // Fetching all refs and all commits by default means the initial updateEnabledState
        // disables the fetch-only, commit count and size rows.
        fetchAllRefs.setChecked(true);
        fetchAllCommits.setChecked(true);
        skipLargeFiles.setChecked(false);

        // One ButtonArgs instance is shared by these controls and by every provider panel, and
        // apply is called only after the provider loop so it covers the panels too.
        ButtonArgs buttonArgs = ButtonArgs.create();
        includeSubmodules.setArgs(buttonArgs);
        fetchAllRefs.setArgs(buttonArgs);
        fetchAllCommits.setArgs(buttonArgs);
        fetchOnlyRef.setArgs(buttonArgs);
        commitCount.setArgs(buttonArgs);
        checkoutBranch.setArgs(buttonArgs);
        skipLargeFiles.setArgs(buttonArgs);
        maxFileSize.setArgs(buttonArgs);
        credentialHelper.setArgs(buttonArgs);

        refPanelsByProvider = new HashMap<>();
        // Each enabled provider type yields one UI factory per matching configuration, so a
        // provider with two configurations contributes two panels.
        for (HostingProvider hostingProvider : HostingProviders.getEnabled()) {
        	List<ProviderConfig> configs = registry.findProviders(hostingProvider.getTypeName());
        	
        	for (ProviderConfig config : configs) {
        		HostingProviderUiFactory uiFactory = hostingProvider.createUiFactory((ProviderEntry) config, registry.getSettings(), registry, ObjectIdFactory.SHA1, executor);
        		
        		// A null factory means that configuration gets no panel and is never offered by
        		// createPanelSwitcher.
        		if (uiFactory != null) {
        			Composite refPanel = uiFactory.createPanel(branchList, buttonArgs);
        			refPanelsByProvider.put(uiFactory, refPanel);
        		}
        	}
        }
        
        buttonArgs.apply();

        // Starts on the empty root, so no provider panel shows until a switcher action selects
        // one.
        branchList.show(branchListRoot);

        // listeners
        EditorListener editorListener = editor -> updateEnabledState();

        // Only these three checkboxes change which rows apply, so only they trigger
        // updateEnabledState.
        fetchAllRefs.addListener(editorListener);
        fetchAllCommits.addListener(editorListener);
        skipLargeFiles.addListener(editorListener);

        // Runs once so the enabled state matches the defaults set above before the user touches
        // anything.
        updateEnabledState();

        PreferencePage preferencePage = getPreferencePage();
        // Registers this page as validator for these editors; checkEditor acts only on the count
        // spinner, fetch-only selector and size spinner and lets the checkboxes pass.
        preferencePage.registerCheckingEditor(includeSubmodules, this);
        preferencePage.registerCheckingEditor(fetchAllRefs, this);
        preferencePage.registerCheckingEditor(fetchAllCommits, this);
        preferencePage.registerCheckingEditor(commitCount.getControl(), this);
        preferencePage.registerCheckingEditor(fetchOnlyRef.getControl(), this);
        preferencePage.registerCheckingEditor(skipLargeFiles, this);
        preferencePage.registerCheckingEditor(maxFileSize.getControl(), this);

        FieldLayout fieldLayout = FieldLayout.create(composite);
        fieldLayout.add(includeSubmodules);
        fieldLayout.addGap();
        fieldLayout.add(fetchAllRefs);
        fieldLayout.add(fetchLayout);
        fieldLayout.add(checkoutLayout);
        fieldLayout.add(skipLayout);
        fieldLayout.add(sizeLayout);
        fieldLayout.nextRow();
        fieldLayout.add(credentialHelper);
        fieldLayout.nextRow();
        fieldLayout.add((Control) branchList);

        return composite;
    }

    @Override
    protected void applyOptions(@NotNull Runnable onDone) {
        // Stays null when the empty root is shown, since the root is not a value in
        // refPanelsByProvider.
        RepositoryAction provider = null;
        
        for (HostingProviderUiFactory ui : refPanelsByProvider.keySet()) {
        	if (branchList.getCurrent() == refPanelsByProvider.get(ui)) {
        		provider = ui.getDescriptor();
        	}
        }
        
        boolean includeSubmodulesFlag = includeSubmodules.isChecked();
        // When only one ref is fetched, the branch is the fetch-only selection (possibly null);
        // otherwise it is the checkout selection, or null when none is chosen.
        Branch branch = null;
        if (!fetchAllRefs.isChecked()) {
            branch = fetchOnlyRef.getSelection();
        } else if (checkoutBranch.hasSelection()) {
            branch = (Branch) NullChecks.assertNotNull(checkoutBranch.getSelection());
        }

        int depth;

        try {
            // Depth 0 stands for full history; fetching all refs forces it even if "Fetch all
            // commits" is unchecked, matching updateEnabledState, which disables the count row in
            // that case.
            if (fetchAllRefs.isChecked() || fetchAllCommits.isChecked()) {
                depth = 0;
            } else {
                depth = commitCount.getValue();
                preferences.putInt("clone.depth", depth);
            }
        } catch (SettingsValidationException e) {
            // An invalid count ends here without cloning and without calling onDone.
            return;
        }

        Long sizeLimit;

        try {
            if (skipLargeFiles.isChecked()) {
                // The long factor keeps the multiplication in long: 50 MB gives 50 * 1048576 =
                // 52,428,800 bytes, and the maximum 99999 MB exceeds the int range. A null limit
                // means no filtering; setRemoteRefs unchecks the box when partial clone is
                // unsupported.
                int sizeInMegabytes = maxFileSize.getValue();
                // megabytes to bytes
                sizeLimit = sizeInMegabytes * 1048576L;
                preferences.putInt("cloneSkipSize", sizeInMegabytes);
            } else {
                sizeLimit = null;
            }
        } catch (SettingsValidationException e) {
            return;
        }

        // The third argument is true exactly when only the selected ref is fetched.
        cloneAction.execute(includeSubmodulesFlag, branch, !fetchAllRefs.isChecked(), provider, depth, sizeLimit, credentialHelper.isChecked());
        onDone.run();
    }

    @NotNull
    public Result createPanelSwitcher(@NotNull Location location, @NotNull UiContext uiContext) {
    	// Pending UI work is flushed before the providers are asked, so they see the current UI
    	// state.
    	UiThread.flushPending();

    	// HashMap order decides which provider is asked first. A null answer moves on to the next
    	// one; the first non-null answer settles it: true shows that provider's panel, false stops
    	// the search and falls back to the root.
    	for (HostingProviderUiFactory uiProvider : refPanelsByProvider.keySet()) {
    		Boolean canHandle = uiProvider.canHandle(location, uiContext);
    		
    		if (canHandle == null) {
    			continue;
    		}
    		
    		if (canHandle) {
	            return context -> {
	            	Control panel = refPanelsByProvider.get(uiProvider);
	            	branchList.show(panel);
	            };
    		}
    		break;
    	}
    	
    	return context -> {
        	branchList.show(branchListRoot);
    	};
    }

    /**
     * Both selectors get the same refs and preferred branch. When partial clone is unsupported the
     * skip box is unchecked, so applyOptions sends no size limit.
     */
    public void setRemoteRefs(@NotNull Collection<Branch> branches, boolean partialCloneSupported, @Nullable Branch preferredBranch) {
        this.partialCloneSupported = partialCloneSupported;

        checkoutBranch.setRemoteRefs(branches, preferredBranch);
        fetchOnlyRef.setRemoteRefs(branches, preferredBranch);

        if (!partialCloneSupported) {
            skipLargeFiles.setChecked(false);
        }

        updateEnabledState();
    }

    /**
     * Example: with "Fetch all refs" off and "Fetch all commits" off, the fetch and count rows are
     * enabled and the checkout row is disabled; with "Fetch all refs" on, only the checkout row is
     * enabled, and only if it has items.
     */
    private void updateEnabledState() {
        boolean fetchOnlySelectedRef = !fetchAllRefs.isChecked();

        fetchLayout.setEnabled(fetchOnlySelectedRef);
        checkoutLayout.setEnabled(!fetchOnlySelectedRef);

        boolean fetchLimitedCommits = fetchOnlySelectedRef && !fetchAllCommits.isChecked();
        commitCountLayout.setEnabled(fetchLimitedCommits);

        checkoutBranch.setEnabled(checkoutBranch.getItemCount() > 0);

        skipLayout.setEnabled(partialCloneSupported);

        boolean skipLargeFilesData = partialCloneSupported && skipLargeFiles.isChecked();
        sizeLayout.setEnabled(skipLargeFilesData);

        // Re-lays out the shared parent composite after the enabled states change.
        includeSubmodules.getControl().getParent().layout();
    }
}
