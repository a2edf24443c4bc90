/*
 * Background task run from InitSubmoduleGitDialog that starts initialization of one submodule. run
 * parses the URL from the dialog into a Location and reads the pull choice. It then submits an
 * InitSubmoduleOperation for the ref through the UI runner with the task options prepared by
 * SubmoduleStashAction.
 */
package norterex;

import com.miratra.norterex.AppContext;

class SubmoduleStashTask
        extends BackgroundTask
{

    final InitSubmoduleGitDialog dialog;
    final ActionEnvironment context;
    final Ref entry;
    final AppContext appContext;
    final SubmoduleOptions options;
    final TaskOptions taskOptions;

    SubmoduleStashTask( InitSubmoduleGitDialog dialog, ActionEnvironment context,
            Ref entry,
            AppContext appContext, SubmoduleOptions options, TaskOptions taskOptions
    )
    {
        this.dialog = dialog;
        this.context = context;
        this.entry = entry;
        this.appContext = appContext;
        this.options = options;
        this.taskOptions = taskOptions;
    }

    @Override
    protected void run()
    {
        // Parsed when the task runs, so the URL is taken as it stands in the dialog; if parsing
        // throws, nothing is submitted.
        final Location location = Location.parse( dialog.getUrl() );
        final boolean pullRequested = dialog.isPullRequested();
        // The environment's repository reference, the AppContext and the options are passed
        // through unchanged.
        context.getUiRunner().execute( new InitSubmoduleOperation( entry, location, pullRequested, context.getRepoRef(), appContext, options ),
                taskOptions
        );
    }
}
