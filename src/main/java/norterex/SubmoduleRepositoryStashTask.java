/*
 * Background task run from InitAllSubmodulesDialog that starts initialization of all submodules of
 * one repository. run reads the pull-after-init choice from the dialog, then submits an
 * InitAllSubmodulesOperation through the environment's UI runner under the initialize-submodule
 * title.
 */
package norterex;

import com.miratra.norterex.AppContext;

class SubmoduleRepositoryStashTask
        extends BackgroundTask
{

    final InitAllSubmodulesDialog owner;
    final ActionEnvironment context;
    final Model repository;
    final AppContext parentRepository;
    final SubmoduleOptions followUpFactory;

    SubmoduleRepositoryStashTask( InitAllSubmodulesDialog owner, ActionEnvironment context,
            Model repository, AppContext parentRepository, SubmoduleOptions followUpFactory
    )
    {
        this.owner = owner;
        this.context = context;
        this.repository = repository;
        this.parentRepository = parentRepository;
        this.followUpFactory = followUpFactory;
    }

    @Override
    protected void run()
    {
        // Read when the task runs, not at construction, so it reflects the dialog's state at that
        // moment.
        boolean pullAfterInit = owner.getPullAfterInit();
        TaskOptions options = new TaskOptions( SubmoduleTexts.getInitializeSubmoduleTitle() );
        // The operation also receives the environment's repository reference, the AppContext and
        // the submodule options.
        this.context.getUiRunner()
                .execute( new InitAllSubmodulesOperation( repository, pullAfterInit, this.context.getRepoRef(),
                        parentRepository, followUpFactory
                ), options );
    }
}
