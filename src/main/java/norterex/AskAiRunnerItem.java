/*
 * Queues an Ask AI run as a named command that, when triggered, hands itself to a DiffRunner on
 * the refresh sink. The fields are package-visible and carry the repository, commits,
 * configuration and callbacks that the runner works from.
 */
package norterex;

import java.util.List;

class AskAiRunnerItem extends Command
{
    final RefreshSink refreshSink;
    final Model repository;
    final List selectedCommits;
    final List candidateCommits;
    final AiConfig config;
    final AiPreferences promptStore;
    final ResultsHandler resultsHandler;
    final CommitMessageManager executor;
    final AiNotesReporter finishCallback;


    /**
     * commits is stored as candidateCommits and commitTemplateManager as executor.
     */
    AskAiRunnerItem( String name, RefreshSink refreshSink, Model repository, List selectedCommits,
        List commits, AiConfig config, AiPreferences promptStore, ResultsHandler resultsHandler,
        CommitMessageManager commitTemplateManager, AiNotesReporter finishCallback )
    {
        super( name );
        this.refreshSink = refreshSink;
        this.repository = repository;
        this.selectedCommits = selectedCommits;
        this.candidateCommits = commits;
        this.config = config;
        this.promptStore = promptStore;
        this.resultsHandler = resultsHandler;
        this.executor = commitTemplateManager;
        this.finishCallback = finishCallback;
    }


    @Override
    protected void runAction()
    {
        // Submits a fresh DiffRunner built from this command each time the action runs.
        this.refreshSink.submit( new DiffRunner( this ) );
    }
}
