package norterex;

import com.miratra.norterex.AppContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tool for manipulating a {@link Model} to trigger AI operations.
 */
public class CommitMessageManager implements ModelSupplier {
    private static final CommandKey composeOption = CommandKey.of("ai.commitMessageCompose");
    private static final CommandKey popupOption = CommandKey.of("ai.commitMessagePopup");
    /**
     * Observers notified when the current repository or the AI settings change.
     */
    private final List observers;
    /**
     * Listeners of generated commit messages and of the popup state.
     */
    private final List listeners;
    /**
     * Per source, a BaseInfo of (enabled flag, message). Changed only inside UiThread.invoke
     * callbacks.
     */
    private final Map popupStates;
    @NotNull
    private final ClientEnvironmentFactory environmentFactory;
    @NotNull
    private final AppContext context;
    @NotNull
    private final Consumer outputSink;
    @NotNull
    private final CallbackExecutor callbackExecutor;
    @NotNull
    private final UiContext scope;
    @Nullable
    private RepoFeatureContext currentRepository;

    /**
     * Returns a supplier of AI log writers. License info is only passed for available sources.
     *
     * @param context App context for accessing NorteRex's settings and getting license info.
     */
    public static ModelSupplier createSupplier(@NotNull AppContext context) {
        // License info is read only for available sources. The log prefix gets '-' and the
        // provider id appended, e.g. prefix "log" and id "p1" give "log-p1".
        return (f, prefixKey) -> {
            LicenseInfo info = null;
            if (f.isAvailable()) {
                info = context.getLicenseInfo();
            }
            return new AiLogWriter(info, prefixKey + '-' + f.getLlm().getProvider().getId());
        };
    }

    public CommitMessageManager(@NotNull ClientEnvironmentFactory environmentFactory,
                                @NotNull AppContext context,
                                @NotNull Consumer outputSink,
                                @NotNull CallbackExecutor callbackExecutor,
                                @NotNull UiContext scope) {

        this.observers = new ArrayList<>();
        this.listeners = new ArrayList<>();
        this.popupStates = new HashMap<>();
        this.environmentFactory = environmentFactory;
        this.context = context;
        this.outputSink = outputSink;
        this.callbackExecutor = callbackExecutor;
        this.scope = scope;
    }

    @Override
    public AiLogWriter supply(@NotNull LlmSource f, @NotNull String outputFilePrefix) {
        // Builds a new supplier on each call, so license info is read at that moment.
        return createSupplier(context).supply(f, outputFilePrefix);
    }

    /**
     * Observers are notified whenever the current repository changes.
     *
     * @param observer
     *         An observer.
     */
    public void addObserver(@NotNull AiSettingsListener observer) {
        observers.add(observer);
    }

    /**
     * Listeners get notified about AI messages as well as the popup state and commit message, if generated.
     *
     * @param listener
     *         An observer.
     */
    public void addListener(@NotNull CommitMessageListener listener) {
        listeners.add(listener);
    }

    /**
     * Updates the current repository. Resets commit generation configuration.
     *
     * @param repository
     *         The current repository for accessing AI configuration. May be {@code null}.
     */
    public void setRepository(@Nullable RepoFeatureContext repository) {
        // The observer and listener lists are plain ArrayLists and are only meant to be touched
        // from the UI thread.
        UiThread.assertUiThread();

        // While isEnabled() returns true, any repository is replaced by null, so observers see no
        // repository.
        repository = this.isEnabled() ? null : repository;

        // whenever model becomes available/disappears
        Model lastRepository = this.currentRepository == null ? null : this.currentRepository.root();
        this.currentRepository = repository;

        // A new provider on each change, so tokens cached by the previous provider are not reused.
        ApiKeyProvider provider = repository == null ? null : getApiKeyProvider(repository);
        for (AiSettingsListener observer : (List<AiSettingsListener>) this.observers) {
            observer.onConfigChanged(repository, provider, this.context.getUsageStats(), "ai.commitMessageGeneration.");
        }

        AiConfig config = repository == null ? AiConfig.EMPTY : repository.getConfig();

        // Observers are notified first. Usage records are reset only when the model root differs
        // per ClientOptions.isSame, not when switching between contexts of one root.
        if (!ClientOptions.isSame(lastRepository, repository == null ? null : repository.root())) {
            this.applyConfig(config);
        }
    }

    public void setContext(@Nullable RepoFeatureContext context) {
        setRepository(context);
    }

    /** Drops the observers, listeners and the repository when the window closes. */
    public void dispose() {
        // Afterwards no observer or listener is called until new ones are added.
        this.observers.clear();
        this.listeners.clear();
        this.popupStates.clear();
        this.currentRepository = null;
    }

    /**
     * Creates the API key provider for the given repository.
     *
     * @return The API key provider.
     */
    @NotNull
    public ApiKeyProvider getApiKeyProvider(@NotNull RepoFeatureContext repository) {
        return ApiKeyProvider.create(repository.root(), this.context, this.scope);
    }


    /**
     * Reports generated commit message to listeners.
     *
     * @param message
     *         Generated commit message or message to write.
     */
    public void notifyMessage(@Nullable String message, @NotNull Object source) {
        // Safe to call from any thread because listeners run through UiThread.invoke. The source
        // is not used.
        UiThread.invoke(() -> {
            for (CommitMessageListener l : (List<CommitMessageListener>) this.listeners) {
                l.onMessage(message);
            }
        }, this.callbackExecutor);
    }

    /** Shows the user that an AI operation of the source failed. */
    public void showError(@NotNull String message, @NotNull Object source) {
        // The source is not used.
        UiThread.invoke(() -> Dialogs.showError("sgAiError", "AI", message, null, false, this.scope), this.callbackExecutor);
    }

    /**
     * Notifies about the popup state changes.
     *
     * @param isEnabled
     *         Indicates the state, may be {@code null} to omit changing the state.
     * @param message
     *         Current popup message. May be {@code null} to omit changing the message.
     * @param source
     *         Source of the message.
     */
    public void updateState(@Nullable Boolean isEnabled, @Nullable String message, @NotNull Object source) {
        UiThread.invoke(() -> {
            // Each source updates only its own entry.
            this.popupStates.compute(source, (BiFunction<Object, BaseInfo, BaseInfo>) (key, state) -> {
                // It's important to copy previous state, because we may only receive one side (state or message).
                boolean prevState = state == null ? false : (Boolean) state.first;
                String prevMessage = state == null ? null : (String) state.second;
                if (isEnabled != null) {
                    prevState = isEnabled;
                }
                if (message != null) {
                    prevMessage = message;
                }
                return new BaseInfo(prevState, prevMessage);
            });
            // The popup is enabled if any source is enabled. Only messages of enabled sources are
            // joined, with a blank line between them. For example, enabled "a", disabled "b" and
            // enabled "c" give "a\n\nc".
            boolean enableCommitMessagePopup = false;
            StringBuilder commitMessageBuilder = new StringBuilder();
            for (BaseInfo state : (Collection<BaseInfo>) popupStates.values()) {
                boolean isStateEnabled = (Boolean) state.first;
                enableCommitMessagePopup |= isStateEnabled;
                // messages are concatenated
                String currentMessage = (String) state.second;
                if (isStateEnabled && currentMessage != null) {
                    commitMessageBuilder.append("\n\n");
                    commitMessageBuilder.append(currentMessage);
                }
            }
            // trim removes the leading separator. Listeners get "" rather than null when no
            // message applies.
            String finalMessage = commitMessageBuilder.toString().trim();
            for (CommitMessageListener listener : (List<CommitMessageListener>) this.listeners) {
                listener.onStateChanged(enableCommitMessagePopup, finalMessage);
            }
        }, this.callbackExecutor);
    }

    /**
     * @return The scheduler for reporting to a UI element.
     */
    @NotNull
    public CallbackExecutor getScheduler() {
        return this.callbackExecutor;
    }

    /**
     * @return The executor for deferring work.
     */
    @NotNull
    public Executor getExecutor() {
        return context.getExecutor();
    }

    @NotNull
    public GitRepository createEnvironment(@NotNull Model model) {
        return this.environmentFactory.createClientEnvironment(model);
    }

    /**
     * @return The scope for UI communication.
     */
    @NotNull
    public UiContext getScope() {
        return this.scope;
    }

    /**
     * Returns the same object as getScope.
     */
    @NotNull
    public UiContext getShell() {
        return this.scope;
    }

    /**
     * Shows AI-related configuration actions.
     */
    public void showSettings(@NotNull MenuBuilder builder) {

        // Observers add their entries first. Config actions follow after a separator.
        for (AiSettingsListener observer : (List<AiSettingsListener>) observers) {
            observer.onEvent(builder);
        }

        AiActions aiActions = this.createHelper();

        RepoFeatureContext repository = currentRepository;
        AppContext context = this.context;

        // Config actions are added only for a current repository whose configuration AiActions
        // reports as a placeholder.
        if (this.currentRepository != null
                && aiActions.isPlaceholder(NullSafe.map(repository,
                        (Function<RepoFeatureContext, AiConfig>) RepoFeatureContext::getConfig))) {

            builder.addSeparator();

            aiActions.addConfigActions(repository.root(), repository.getConfig(), builder, () ->
                    context.getCommands().execute("settings.preferences"));
        }
    }

    /**
     * @return The app context.
     */
    @NotNull
    public AppContext getContext() {
        return context;
    }

    /**
     * @return The environment factory.
     */
    @NotNull
    public ClientEnvironmentFactory getEnvironmentFactory() {
        return this.environmentFactory;
    }

    /**
     * @return AI actions creator.
     */
    @NotNull
    public AiActions createHelper() {
        return new AiActions(context, this.environmentFactory, this.outputSink, this.scope);
    }

    /**
     * @return Settings store.
     */
    @NotNull
    public AiPreferences getStore() {
        return this.context.getAiPreferences();
    }

    public Preferences getPreferences() {
        return context.getPreferences();
    }

    public boolean isEnabled() {
        return context.getAiPreferences().isDisabled();
    }

    /**
     * Notifies all observers that it's time to reload their configuration.
     */
    public void reset() {
        // Unlike setRepository, this passes no provider and does not call applyConfig.
        this.currentRepository = null;
        for (AiSettingsListener observer : (List<AiSettingsListener>) this.observers) {
            observer.onConfigChanged(null, null, this.context.getUsageStats(), "ai.commitMessageGeneration.");
        }
    }

    /**
     * Resets the usage records of the configured providers and notifies observers.
     *
     * @param config AI configuration of the current repository.
     */
    private void applyConfig(@NotNull AiConfig config) {

        // Combined in removeSetting, each key becomes "ai.commitMessageGeneration.config." plus
        // the provider id.
        String prefix = "config.";

        // The set removes duplicate clients. Distinct clients with the same provider still record
        // that provider's key once each.
        Set keys =
                (Set) config.getCommitMessages().stream()
                        .map(CommitMessageConfig::getClient)
                        .collect(Collectors.toSet());

        for (Object key : keys) {
            removeSetting(prefix + ((ConsentStore) key).getProvider().getId());
        }

        for (AiSettingsListener observer : (List<AiSettingsListener>) this.observers) {
            observer.onSettingChanged(this.context.getUsageStats(), prefix);
        }
    }

    /**
     * Records one invocation of the full key in the usage stats.
     */
    private void removeSetting(@NotNull String key) {
        context.getUsageStats().recordInvocation("ai.commitMessageGeneration." + key);
    }
}
