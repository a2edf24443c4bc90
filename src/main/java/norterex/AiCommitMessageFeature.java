/*
 * Wires the AI commit message feature to a repository data source and a commit message manager.
 * The static create method builds a rewording panel controller, then registers the feature as an
 * observer of the manager and the controller as a listener. attach binds the controller and its
 * options command to two command keys and a shell. generateFor and onConfigChanged forward
 * triggers to the controller with a fixed setting prefix. createCommitPanel is a separate path
 * that builds a commit panel through a factory.
 */
package norterex;

import com.miratra.norterex.AppContext;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AiCommitMessageFeature implements AiSettingsListener {
    private static final CommandKey composeKey = CommandKey.of("ai.commitMessageCompose");
    private static final CommandKey popupKey = CommandKey.of("ai.commitMessagePopup");
    /**
     * Rewording panel that does the work; instance methods delegate to it, and getAction exposes
     * it as the compose command.
     */
    @NotNull
    private final AiRewordingPanel controller;

    /**
     * The factory gets the git model, app context, environment and the same setting prefix that
     * generateFor uses. Returns whatever createPanel returns, which may be null.
     */
    @Nullable
    public static CommitPanelHost createCommitPanel(@NotNull Model model, @NotNull AiClientFactory clientFactory, @NotNull ModelSupplier gitModel, @NotNull AppContext appContext, @NotNull ClientEnvironmentFactory environment, @NotNull UiContext uiContext) {
        if (model == null) {
            failNull(0);
        }

        if (clientFactory == null) {
            failNull(1);
        }

        if (gitModel == null) {
            failNull(2);
        }

        if (appContext == null) {
            failNull(3);
        }

        if (environment == null) {
            failNull(4);
        }

        if (uiContext == null) {
            failNull(5);
        }

        AiCommitDialogFactory factory = new AiCommitDialogFactory(gitModel, appContext, environment, "ai.commitMessageGeneration.");
        return factory.createPanel(model, clientFactory, uiContext);
    }

    /**
     * Use this instead of the private constructor; it registers the feature and its controller
     * with the manager, so both get manager callbacks from then on.
     */
    public static AiCommitMessageFeature create(@NotNull RepoDataSource source, @NotNull CommitMessageManager mgr) {
        if (source == null) {
            failNull(6);
        }

        if (mgr == null) {
            failNull(7);
        }

        AiCommitMessageFeature feature = new AiCommitMessageFeature(source, mgr);
        mgr.addObserver(feature);
        mgr.addListener(feature.controller);
        return feature;
    }

    /**
     * Command labels and menu labels use identical text for each key, so a rename must touch both
     * methods.
     */
    public static void registerCommandLabels(@NotNull CommandLabels labels) {
        if (labels == null) {
            failNull(8);
        }

        labels.put(composeKey, "AI Commit Message Compose");
        labels.put(popupKey, "AI Commit Message Popup");
    }

    public static void registerMenuLabels(@NotNull MenuLabels labels) {
        if (labels == null) {
            failNull(9);
        }

        labels.put(composeKey, "AI Commit Message Compose");
        labels.put(popupKey, "AI Commit Message Popup");
    }

    private AiCommitMessageFeature(@NotNull RepoDataSource source, @NotNull CommitMessageManager mgr) {
        if (source == null) {
            failNull(10);
        }

        if (mgr == null) {
            failNull(11);
        }

        // The adapter forwards editor text reads and writes to the source; the menu callback opens
        // the manager's settings in the given builder, and the manager is passed in two argument
        // positions.
        ConsentDataAdapter dataAdapter = new ConsentDataAdapter(this, source);
        this.controller = new AiRewordingPanel(dataAdapter, (Consumer<MenuBuilder>) (builder) -> {
            mgr.showSettings(builder);
        }, mgr, mgr);
    }

    public void generateFor(@Nullable CommitContext ctx, @Nullable AiSession session, @NotNull UsageStats usageStats, @NotNull String type) {
        if (usageStats == null) {
            failNull(12);
        }

        if (type == null) {
            failNull(13);
        }

        // Context and session may be null and are handed on as they are, with the same prefix
        // createCommitPanel uses.
        this.controller.onTrigger(ctx, session, usageStats, "ai.commitMessageGeneration.");
    }

    @Override
    public void onSettingChanged(@NotNull UsageStats usageStats, @NotNull String key) {
        if (usageStats == null) {
            failNull(14);
        }

        if (key == null) {
            failNull(15);
        }

        this.controller.addFlags(usageStats, key);
    }

    @Override
    public void onEvent(@NotNull MenuBuilder menu) {
        if (menu == null) {
            failNull(16);
        }

    }

    public void attach(@NotNull MenuRegistry registry, @NotNull Keymap keymap, @NotNull Shell shell) {
        if (registry == null) {
            failNull(17);
        }

        if (keymap == null) {
            failNull(18);
        }

        if (shell == null) {
            failNull(19);
        }

        // A new options command is created on each attach and registered under the popup key; it
        // and the controller are both attached to the shell.
        Command optionsAction = this.controller.createOptionsPanel();
        registry.register(composeKey, this.controller, keymap);
        registry.register(popupKey, optionsAction, keymap);
        MenuAttacher.attach(this.controller, shell);
        MenuAttacher.attach(optionsAction, shell);
    }

    public void refresh() {
        this.controller.refreshTriggers();
    }

    public void runAfter(@NotNull Runnable runnable) {
        if (runnable == null) {
            failNull(20);
        }

        this.controller.runInBackground(runnable);
    }

    public Command getAction() {
        return this.controller;
    }

    @Override
    public void onConfigChanged(@Nullable RepoFeatureContext context, @Nullable AiSession session, @NotNull UsageStats usageStats, @NotNull String type) {
        // A non-null context that is not a CommitContext fails this cast with ClassCastException;
        // null passes through.
        this.generateFor((CommitContext)context, session, usageStats, type);
    }

    /**
     * Maps each check-site index to the reported argument position, e.g. index 12 (usageStats in
     * generateFor) reports 2; unlisted indices such as 0 or 6 report 0.
     */
    private static void failNull(int index) {
        Object[] args = new Object[1];
        switch (index) {
            default:
                args[0] = "0";
                break;
            case 1:
            case 7:
            case 11:
            case 15:
            case 18:
                args[0] = "1";
                break;
            case 2:
            case 12:
            case 19:
                args[0] = "2";
                break;
            case 3:
            case 13:
                args[0] = "3";
                break;
            case 4:
                args[0] = "4";
                break;
            case 5:
                args[0] = "5";
        }

        IllegalArgumentException exception = new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", args));
        throw exception;
    }
}
