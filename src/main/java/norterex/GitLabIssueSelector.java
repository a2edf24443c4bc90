/*
 * Builds commands that let a user pick GitLab issues and receive them as text. selectIssuesNamed
 * checks that the model resolves to a GitLab provider and makes one GitLabIssueSelectorAction per
 * site, sorted by project namespace. Running an action creates a selector whose fetchIssues opens
 * an IssueSelectionDialog backed by a GitLabIssueFetcher. formatIssues then turns the chosen
 * entries into lines of text.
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

public class GitLabIssueSelector {
    private final CommitSettings context;
    private final UiContext callback;
    private final GitLabIssueFetcher fetcher;

    /**
     * Same as selectIssuesNamed with the fixed label "Select from GitLab".
     */
    @NotNull
    public static List selectIssues(@NotNull String usageString, @NotNull Consumer consumer, @Nullable Model model, @NotNull CommitSettings commitSettings, @NotNull UsageStats usageStats, @NotNull UiContext uiContext) {
        return GitLabIssueSelector.selectIssuesNamed("Select from GitLab", usageString, consumer, model, commitSettings, usageStats, uiContext);
    }

    @NotNull
    public static List selectIssuesNamed(@NotNull String label, @NotNull String usageString, @NotNull Consumer consumer, @Nullable Model model, @NotNull CommitSettings commitSettings, @NotNull UsageStats usageStats, @NotNull UiContext uiContext) {
        // A missing model, or a resolution whose provider is not a GitLab site, gives an empty
        // list rather than an error.
        if (model == null) {
            return Collections.emptyList();
        }
        AppServices authenticationContext = commitSettings.getAuthenticationContext();
        DiffStats diffStats = model.getDiffStats();
        ProviderSelection providerSelection = CommitLinker.computeResolution(ServiceContext.wrap(model), authenticationContext, diffStats);
        if (!providerSelection.isProviderOfType(GitLabSite.class)) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList();
        // Sites are ordered by the natural string order of their project namespace, so commands
        // appear alphabetically by namespace.
        List list = providerSelection.getSiteInfos(true).stream().sorted(Comparator.comparing((ProviderSiteInfo providerSiteInfo) -> ((GitLabProject) providerSiteInfo.getSiteContext().getProject()).getNamespace())).toList();
        for (ProviderSiteInfo providerSiteInfo : (List<ProviderSiteInfo>) list) {
            // With two or more sites each title carries its namespace so the commands can be told
            // apart; model.getSettings() is passed in as the ObjectIdFactory.
            arrayList.add(GitLabIssueSelector.createSelectorPage(providerSiteInfo.getSiteContext(), label, list.size() >= 2, consumer, authenticationContext, commitSettings, usageString, usageStats, model.getSettings(), uiContext));
        }
        return arrayList;
    }

    GitLabIssueSelector(@NotNull RepositoryRef repositoryRef, @NotNull AppServices authenticationContext, @NotNull CommitSettings commitSettings, @NotNull ObjectIdFactory objectIdFactory, @NotNull UiContext uiContext) {
        this.context = commitSettings;
        this.callback = uiContext;
        this.fetcher = new GitLabIssueFetcher(repositoryRef, authenticationContext, objectIdFactory, commitSettings.getExecutor(), uiContext);
    }

    /**
     * The runnable goes to the dialog, and the consumer receives the selected issues through
     * IssueFetchCallback once the task delivers them.
     */
    final void fetchIssues(Consumer consumer, @Nullable Runnable runnable) {
        IssueSelectionDialog issueSelectionDialog = new IssueSelectionDialog(this.fetcher, this.context.getPreferences(), runnable, this.callback);
        issueSelectionDialog.execute(new IssueFetchCallback(this, issueSelectionDialog, consumer));
    }

    @NotNull
    private static Command createSelectorPage(@NotNull RepositoryRef repositoryRef, String label, boolean multipleProjects, @NotNull Consumer consumer, AppServices authenticationContext, @NotNull CommitSettings commitSettings, @NotNull String usageString, @NotNull UsageStats usageStats, ObjectIdFactory objectIdFactory, @NotNull UiContext uiContext) {
        // Example: label "Select from GitLab" with namespace "team" and several projects gives
        // "Select from GitLab (team)"; the result is then translated.
        String title = (multipleProjects ? label + " (" + ((GitLabProject) repositoryRef.getProject()).getNamespace() + ")" : label);
        return new GitLabIssueSelectorAction(Translations.translate(title), repositoryRef, authenticationContext, commitSettings, objectIdFactory, uiContext, consumer, usageStats, usageString);
    }

    /**
     * Each entry becomes "[#number] value", joined by newlines with none after the last. Entries 5
     * "Fix" and 7 "Add" give "[#5] Fix\n[#7] Add". An empty list gives an empty string.
     */
    static String formatIssues(List list) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            StateEntry stateEntry = (StateEntry) iterator.next();
            stringBuilder.append("[#");
            stringBuilder.append(stateEntry.getNumber());
            stringBuilder.append("] ");
            stringBuilder.append(stateEntry.getValue());
            if (!iterator.hasNext()) continue;
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }
}
