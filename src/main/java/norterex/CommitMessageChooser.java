/*
 * Builds menu actions that let the user pick GitHub issues and turn them into a commit message.
 * The static createSelectors resolves the hosting provider for a model and creates one
 * IssueLoadTask action per site only when that provider is a GitHub configuration. An instance
 * wraps an IssueFetcher and opens a CommitMessageFromIssuePage with a ListConsumerTask as its
 * listener. formatCommitMessage renders the picked issues as one "[#number] title" line each.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitMessageChooser {
    private final CommitSettings repositoryProvider;
    private final UiContext parentShell;
    private final IssueFetcher fetcher;

    /**
     * Uses the default label "Select from GitHub" and otherwise behaves exactly like the full
     * overload.
     */
    @NotNull
    public static List createSelectors(@NotNull String hint, @NotNull Consumer callback, @Nullable Model model,
            @NotNull CommitSettings repositoryProvider, @NotNull UsageStats usageStats, @NotNull UiContext uiContext) {
        return createSelectors("Select from GitHub", hint, callback, model, repositoryProvider, usageStats, uiContext);
    }

    @NotNull
    public static List createSelectors(@NotNull String label, @NotNull String hint, @NotNull Consumer callback,
            @Nullable Model model, @NotNull CommitSettings repositoryProvider, @NotNull UsageStats usageStats,
            @NotNull UiContext uiContext) {
        // Without a model there is no provider to resolve, so no actions are offered.
        if (model == null) {
            return Collections.emptyList();
        }

        AppServices services = repositoryProvider.getServices();
        DiffStats progressTracker = model.getDiffStats();
        ProviderSelection linkCreator = CommitLinker.computeResolution(ServiceContext.wrap(model), services,
                progressTracker);
        // Any provider that is not a GitHub configuration yields an empty list rather than an
        // error.
        if (!linkCreator.isProviderOfType(GitHubConfig.class)) {
            return Collections.emptyList();
        }

        List linkCreators = new ArrayList<>();
        // Sorts the sites by their RepoSettings name in natural string order so the menu order is
        // stable from call to call.
        List providerSiteInfos = linkCreator.getSiteInfos(true).stream()
                .sorted((info1, info2) -> {
                    String name1 = ((RepoSettings) info1.getSiteContext().getSettings()).getName();
                    String name2 = ((RepoSettings) info2.getSiteContext().getSettings()).getName();
                    return Comparator.<String>naturalOrder().compare(name1, name2);
                })
                .toList();

        Iterator iterator = providerSiteInfos.iterator();

        while (iterator.hasNext()) {
            ProviderSiteInfo providerSiteInfo = (ProviderSiteInfo) iterator.next();
            // The flag is true once two or more sites exist, so each label can be told apart:
            // sites "api" and "web" give "Select from GitHub (api)" and "Select from GitHub
            // (web)". With a single site the plain label is used.
            linkCreators.add(createSelector(providerSiteInfo.getSiteContext(), label, providerSiteInfos.size() >= 2,
                    callback, services, repositoryProvider, hint, usageStats, model.getMode(), uiContext));
        }
        return linkCreators;
    }

    /**
     * Keeps the settings and UI context for opening the dialog later; the fetcher reads from the
     * settings' storage.
     */
    CommitMessageChooser(@NotNull RepositoryRef repositoryRef, @NotNull AppServices services,
            @NotNull CommitSettings commitSettings, @NotNull ObjectIdFactory objectIdFactory,
            @NotNull UsageStats usageStats, @NotNull UiContext uiContext) {
        this.repositoryProvider = commitSettings;
        this.parentShell = uiContext;
        fetcher = new IssueFetcher(repositoryRef, services, objectIdFactory, usageStats, commitSettings.getStorage(),
                uiContext);
    }

    /**
     * The page begins fetching issues inside its own constructor, so the listener is attached only
     * after loading has started. The runnable becomes the page's onClose hook.
     */
    final void showSelectionDialog(Consumer consumer, @Nullable Runnable runnable) {
        CommitMessageFromIssuePage dialog = new CommitMessageFromIssuePage(fetcher, repositoryProvider.getPageContext(),
                runnable, parentShell);
        dialog.setListener(new ListConsumerTask(this, dialog, consumer));
    }

    @NotNull
    private static AbstractMenuAction createSelector(@NotNull RepositoryRef repositoryRef, String label,
            boolean hasName, @NotNull Consumer callback, AppServices services, @NotNull CommitSettings repositoryProvider,
            @NotNull String hint, @NotNull UsageStats usageStats, ObjectIdFactory objectIdFactory,
            @NotNull UiContext uiContext) {
        // Appends the site name in parentheses only when hasName is set, then translates the whole
        // label, suffix included.
        String actionName = label;
        if (hasName) {
            actionName = actionName + " (" + ((RepoSettings) repositoryRef.getSettings()).getName() + ")";
        }

        String translatedName = Translations.translate(actionName);
        return new IssueLoadTask(translatedName, repositoryRef, services, repositoryProvider, objectIdFactory,
                usageStats, uiContext, callback, hint);
    }

    /**
     * Joins issues with newlines and adds no trailing newline: issues 12 "Fix crash" and 15 "Add
     * docs" give "[#12] Fix crash\n[#15] Add docs". An empty list gives "".
     */
    static String formatCommitMessage(List issues) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = issues.iterator();

        while (iterator.hasNext()) {
            IssueItem issue = (IssueItem) iterator.next();
            sb.append("[#");
            sb.append(issue.getNumber());
            sb.append("] ");
            sb.append(issue.getTitle());
            if (iterator.hasNext()) {
                sb.append("\n");
            }

        }
        return sb.toString();
    }
}
