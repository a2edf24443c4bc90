package norterex;

import com.miratra.norterex.AppContext;

class SubmoduleRepositoryStashTask
        extends BackgroundTask
{

    final InitAllSubmodulesDialog owner;
    final ActionEnvironment context;
    final Model repository;
    final AppContext parentRepository;
    final SubmoduleOptions monitor;

    SubmoduleRepositoryStashTask( InitAllSubmodulesDialog owner, ActionEnvironment context,
            Model repository, AppContext parentRepository, SubmoduleOptions monitor
    )
    {
        this.owner = owner;
        this.context = context;
        this.repository = repository;
        this.parentRepository = parentRepository;
        this.monitor = monitor;
    }

    @Override
    protected void run()
    {
        boolean pullAfterInit = owner.getPullAfterInit();
        TaskOptions options = new TaskOptions( SubmoduleTexts.getInitializeSubmoduleTitle() );
        this.context.getUiRunner()
                .execute( new InitAllSubmodulesOperation( repository, pullAfterInit, this.context.getRepoRef(),
                        parentRepository, monitor
                ), options );
    }
}
