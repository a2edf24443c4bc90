/*
 * Menu command that runs issue selection for one GitLab repository and returns the result to the
 * caller. runAction builds a GitLabIssueSelector from the stored services. When issues are chosen,
 * they are formatted into text for the consumer and the invocation is counted under the usage
 * name.
 */
package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

class GitLabIssueSelectorAction extends Command {
    final RepositoryRef repoRef;
    final AppServices authContext;
    final CommitSettings context;
    final ObjectIdFactory settings;
    final UiContext callback;
    final Consumer consumer;
    final UsageStats usageStats;
    final String usageName;

    GitLabIssueSelectorAction(String label, RepositoryRef repositoryRef, AppServices authenticationContext, CommitSettings commitSettings, ObjectIdFactory objectIdFactory, UiContext userContext, Consumer consumer, UsageStats usageStats, String usageName) {
        super(label);
        this.repoRef = repositoryRef;
        this.authContext = authenticationContext;
        this.context = commitSettings;
        this.settings = objectIdFactory;
        this.callback = userContext;
        this.consumer = consumer;
        this.usageStats = usageStats;
        this.usageName = usageName;
    }

    @Override
    protected void runAction() {
        // The runnable passed on has an empty body, so whatever invokes it does nothing.
        this.selectIssues(this.repoRef, () -> {
        });
    }

    private void selectIssues(RepositoryRef repositoryRef, @Nullable Runnable runnable) {
        GitLabIssueSelector gitLabIssueSelector = new GitLabIssueSelector(repositoryRef, this.authContext, this.context, this.settings, this.callback);
        gitLabIssueSelector.fetchIssues((Consumer<List>) list -> {
            this.consumer.accept(GitLabIssueSelector.formatIssues(list));
            // Counted with a ".gitlab" suffix; usage name "commit" is recorded as "commit.gitlab".
            this.usageStats.recordInvocation(this.usageName + ".gitlab");
        }, runnable);
    }
}
