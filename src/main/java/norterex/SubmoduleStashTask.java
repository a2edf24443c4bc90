package norterex;

import com.miratra.norterex.AppContext;

class SubmoduleStashTask
        extends BackgroundTask
{

    final InitSubmoduleGitDialog owner;
    final ActionEnvironment context;
    final Ref entry;
    final AppContext repository;
    final SubmoduleOptions monitor;
    final TaskOptions progress;

    SubmoduleStashTask( InitSubmoduleGitDialog owner, ActionEnvironment context,
            Ref entry,
            AppContext repository, SubmoduleOptions monitor, TaskOptions progress
    )
    {
        this.owner = owner;
        this.context = context;
        this.entry = entry;
        this.repository = repository;
        this.monitor = monitor;
        this.progress = progress;
    }

    @Override
    protected void run()
    {
        final Location location = Location.parse( owner.getUrl() );
        final boolean pullRequested = owner.isPullRequested();
        context.getUiRunner().execute( new InitSubmoduleOperation( entry, location, pullRequested, context.getRepoRef(), repository, monitor ),
                progress
        );
    }
}
