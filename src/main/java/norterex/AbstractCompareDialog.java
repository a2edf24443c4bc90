/*
 * Builds and drives a window that compares two sides of text. The constructor stores the sides,
 * options and contexts. createControl builds the compare view and an info bar, and
 * createComponents and createContents build a command panel and its toolbar. openWindow runs the
 * first comparison. Subclasses supply compareFiles, createTask, getState and runWhenReady, and
 * they show each result through updateCompare. The info-bar click and refresh both go through
 * runWhenReady, so the subclass decides whether they run now, after a save, or not at all.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCompareDialog extends Tool implements TitleUpdater, SettingsListener {
    /**
     * Shown after the first comparison when compareFiles returns true, and hidden again once it is
     * clicked; updateCompare refreshes it from the view after each new content.
     */
    private final InfoBar lineEndingsListener = new InfoBar();

    private final ContentSource contentSource;
    private final CompareContext compareContext;
    private final SettingsRegistry settingsRegistry;
    private final CompareOptions compareOptions;
    private final CompareCommands compareKeys;
    private final CommandRegistryBuilder registryBuilder;
    /**
     * Derived from the config source in the constructor. Its value is cast to CompareViewSettings
     * when the view is built, and the holder itself is handed to the command panel.
     */
    private final ConfigHolder parentWindow;
    private final CompareSide leftSide;
    private final CompareSide rightSide;
    private final String titleText;
    private final String titleSuffix;

    private TextCompareView compareView;
    private ComparePanel contentPanel;
    /**
     * Becomes true once the info bar has been clicked; from then on refresh passes null options,
     * so later recompares stay without the configured options.
     */
    private boolean leftEdited;

    protected AbstractCompareDialog(@NotNull CompareSide leftSide, @NotNull CompareSide rightSide, String titleText, String titleSuffix, @NotNull CompareOptions compareOptions, @NotNull DiffConfigSource configSource, @NotNull CompareCommands compareKeys, @NotNull CommandRegistryBuilder registryBuilder, SettingsRegistry settingsRegistry, @NotNull ToolContext uiContext, @NotNull ContentSource contentSource, @NotNull CompareContext compareContext) {
        super(uiContext, "compare");

        this.leftSide = leftSide;
        this.rightSide = rightSide;
        this.titleText = titleText;
        this.titleSuffix = titleSuffix;
        this.compareOptions = compareOptions;
        this.compareKeys = compareKeys;
        this.registryBuilder = registryBuilder;
        this.settingsRegistry = settingsRegistry;
        this.contentSource = contentSource;
        this.compareContext = compareContext;

        // Only the holder is kept; the DiffConfigSource itself is not stored.
        this.parentWindow = DiffConfigSource.getHolder(configSource);
    }

    @Override
    public final void updateTitle(boolean hasChanges) {
        // The TitleUpdater callback funnels into the same helper that openWindow and updateCompare
        // use, so the "*" prefix and the modified flag always change together.
        updateTitleFor(hasChanges);
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite composite = Composites.createContainer(parent);

        // The holder's value is cast to CompareViewSettings, so a holder carrying any other type
        // fails here with a ClassCastException.
        compareView = new TextCompareView(composite, true, true, compareContext, compareContext.getTextSettings(), (CompareViewSettings) parentWindow.getValue());
        compareView.setLeftTitle(leftSide.getName());
        compareView.setRightTitle(rightSide.getName());

        // clicking the bar compares again without the configured options
        createContentLayout(compareView.getControl(), null, lineEndingsListener.create(event -> runWhenReady(() -> {
            // Setting this flag makes every later refresh also compare without options, keeping
            // the result consistent with what the click showed.
            leftEdited = true;
            lineEndingsListener.setVisible(false);
            // Null options request the plain comparison; the boolean result is ignored here, so
            // the bar stays hidden after this run.
            compareFiles(leftSide, rightSide, null, CompareTrigger.FULL);
        }), composite), composite);

        return composite;
    }

    @Override
    protected void createComponents(Shell shell) {
        // createTask is invoked here, so anything a subclass sets inside it exists only after this
        // step; the panel also reads the compare view through getCompareView while it is
        // constructed.
        contentPanel = new ComparePanel(getUiContext(), parentWindow, this, leftSide, rightSide, titleSuffix, compareKeys, registryBuilder, createTask(), compareContext, contentSource);
    }

    @Override
    protected Control createContents(@NotNull Shell shell) {
        return contentPanel.createControl(shell);
    }

    @Override
    protected final void bindPanel(@NotNull Shell shell) {
        // Installs the panel's command keys with this dialog as the host they act on.
        contentPanel.applyContent(this);
    }

    @Override
    public void event(@NotNull Set set) {
        // The changed-key set is not inspected; any notification for the registered key reapplies
        // the view settings.
        compareView.applySettings();
    }

    @Override
    protected void openWindow(@NotNull Shell shell) {
        // The title is set unmodified before the window is shown, so it never opens with a stale
        // "*".
        updateTitleFor(false);
        super.openWindow(shell);

        contentPanel.attach();

        // Registered only once the window is open; disposeResources removes it again.
        settingsRegistry.addListener("settings.preferences.textcomponents", this);

        // The first comparison uses the configured options, and a true result shows the info bar
        // that offers the option-free comparison.
        boolean hasChanges = compareFiles(leftSide, rightSide, compareOptions, CompareTrigger.FULL);
        lineEndingsListener.setVisible(hasChanges);
    }

    @Override
    protected final void setVisibleState(boolean visible) {
        // Visibility changes are routed through the subclass gate, so a change can wait for a save
        // or be dropped entirely.
        runWhenReady(() -> super.setVisibleState(visible));
    }

    @Override
    protected final void disposeResources() {
        super.disposeResources();

        // Unregistering here pairs with the registration in openWindow, so no settings events
        // reach a disposed view.
        settingsRegistry.removeListener(this);
        contentPanel.detach();
    }

    /**
     * Implementations return whether the info bar should be shown; null options mean a comparison
     * without the configured options.
     */
    protected abstract boolean compareFiles(@NotNull CompareSide leftSide, @NotNull CompareSide rightSide, @Nullable CompareOptions compareOptions, @NotNull CompareTrigger mode);

    @NotNull
    public final CompareView getCompareView() {
        return compareView;
    }

    @Nullable
    protected abstract Command createTask();

    @Override
    @NotNull
    protected abstract ProceedState getState();

    public final void refresh() {
        // Uses the REFRESH trigger instead of FULL, and it drops the options once the info bar has
        // been clicked.
        runWhenReady(() -> compareFiles(leftSide, rightSide, leftEdited ? null : compareOptions, CompareTrigger.REFRESH));
    }

    protected abstract void runWhenReady(@NotNull Runnable runnable);

    protected final void updateCompare(LoadedContent compareResultLeft, boolean previewLeft, LoadedContent compareResultRight, boolean previewRight, CompareTrigger mode) {
        // An editable side gets character-level differences and the other side gets none; for
        // example, previewLeft true and previewRight false give CHARACTERS and NONE, which makes
        // okWithGreen false.
        DiffGranularity leftDiffMode = previewLeft ? DiffGranularity.CHARACTERS : DiffGranularity.NONE;
        DiffGranularity rightDiffMode = previewRight ? DiffGranularity.CHARACTERS : DiffGranularity.NONE;
        boolean okWithGreen = leftDiffMode == DiffGranularity.NONE && rightDiffMode == DiffGranularity.NONE;

        // Parent references are resolved from the revisions of both sides; the file-based sides
        // supply a null revision.
        ParentRef parents = compareContext.getParentResolver().resolve(leftSide.getSource().getRevision(), rightSide.getSource().getRevision());

        compareView.setContent(compareResultLeft.getText(), compareResultRight.getText(), okWithGreen, leftDiffMode, rightDiffMode, null, null, mode, true, null, null, parents);
        // The view is symmetric when both sides were skipped or neither was, and asymmetric when
        // only one was.
        compareView.setSymmetric(compareResultLeft.isSkipped() == compareResultRight.isSkipped());
        lineEndingsListener.update(compareView);

        // New content replaces any edits on screen, so the title goes back to its unmodified form.
        updateTitle(false);
    }

    private void updateTitleFor(boolean hasChanges) {
        // With titleText "Compare", hasChanges true gives "*Compare" and false gives "Compare".
        setTitle(hasChanges ? "*" + titleText : titleText);
        setModified(hasChanges);
    }
}
