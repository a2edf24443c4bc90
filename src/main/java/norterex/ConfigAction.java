package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Base of the actions that work on the repository of the current action event.
public abstract class ConfigAction {
    @NotNull
    protected final RepositoryActionHost host;
    @NotNull
    final RepositoryActionHost actionHost;
    @NotNull
    protected final AppContext context;
    @NotNull
    protected final AppContext appContext;
    @NotNull
    protected final AppContext app;
    @NotNull
    protected final ActionEnvironment environment;
    @NotNull
    protected final ActionEnvironment actionEnvironment;

    /**
     * host and actionHost hold the same object; context, appContext and app hold one context;
     * environment and actionEnvironment hold one environment.
     */
    protected ConfigAction(@NotNull RepositoryActionHost host, @NotNull AppContext context) {
        this.host = host;
        this.actionHost = host;
        this.context = context;
        this.appContext = context;
        this.app = context;
        // The executor is fetched once, when the action is created.
        this.environment = host.getExecutor();
        this.actionEnvironment = this.environment;
    }

    public static boolean isLoaded(@Nullable Model model) {
        // Only the LOADED state counts; a null model is not loaded.
        return model != null && model.getState() == RepoState.LOADED;
    }

    public static boolean isSupported(@Nullable Model model) {
        // Every non-null model counts as supported, whatever its state.
        return model != null;
    }

    /** Whether there is a repository and it has not gone from the disk. */
    public static boolean isModelAvailable(@Nullable Model model) {
        return model != null && model.getStateKind() != RepoStateKind.MISSING;
    }

    // reports a missing repository to the user; true if the operation may go on
    public static boolean check(@Nullable Model model, @NotNull String title, @NotNull UiContext uiContext) {
        return checkPreconditions(model, title, uiContext);
    }

    public static boolean checkPreconditions(@Nullable Object target, @NotNull String title, @NotNull UiContext uiContext) {
        // Only null fails. Any existing model passes, whatever its state, and the error dialog is
        // shown only for null.
        if (target != null) {
            return true;
        }
        Dialogs.showError("sgRepositoryMissing", title, "No repository is selected.", "Select a repository and try again.", false, uiContext);
        return false;
    }

    /** The repository's own settings, null after telling the user that there is no repository. */
    @Nullable
    public static RepositoryGitSettings resolveContext(@Nullable Model model, @NotNull String title, @NotNull UiContext uiContext) {
        // check returns true only for a non-null model, so getBranchConfig is called only on an
        // existing model.
        return check(model, title, uiContext) ? model.getBranchConfig() : null;
    }

    /**
     * Makes the same null check as checkPreconditions.
     */
    public static boolean checkCanProceed(@Nullable Model model, @NotNull String title, @NotNull UiContext uiContext) {
        return checkPreconditions(model, title, uiContext);
    }

    /**
     * Makes the same null check as checkPreconditions.
     */
    public static boolean checkRepositoryState(@Nullable Model model, @NotNull String title, @NotNull UiContext uiContext) {
        return checkPreconditions(model, title, uiContext);
    }

    public boolean isApplicable(@NotNull ActionEvent event) {
        return true;
    }

    public boolean isEnabled(@NotNull ActionEvent event) {
        // By default an action is enabled exactly when it is applicable, so overriding
        // isApplicable changes both.
        return isApplicable(event);
    }

    public boolean isVisible(@NotNull ActionEvent event) {
        return true;
    }

    // true while the action still waits for data it needs to decide about being enabled
    public boolean isPending(@NotNull ActionEvent event) {
        return false;
    }

    // false if the action may lose data and thus needs a confirmation
    public boolean isSafeFor(@NotNull ActionEvent event) {
        return true;
    }

    public int getPriority(@NotNull ActionEvent event) {
        return 0;
    }

    // adds the action's entries to the menu; actions without a submenu add nothing
    public void fillMenu(@NotNull MenuBuilder menu) {
    }

    public abstract void perform(@NotNull ActionEvent event);
}
