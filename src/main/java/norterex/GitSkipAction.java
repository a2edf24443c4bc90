/*
 * Background task used when the user proceeds without Git: it stores a null Git executable on the
 * owner's wizard, together with the credential-helper flag, and then runs the continuation
 * callback.
 */
package norterex;

class GitSkipAction
  extends BackgroundTask
{
    final boolean fallback;
    final Runnable     callback;
    final GitExecutableStep owner;

    GitSkipAction( GitExecutableStep owner, boolean fallback, Runnable callback )
    {
        this.owner = owner;
        this.fallback = fallback;
        this.callback = callback;
    }

    @Override
    protected void execute()
    {
        ((SetupWizard)this.owner.getHost()).setGitExecutable( null, this.fallback );
        // Runs only after the wizard has recorded the missing executable.
        this.callback.run();
    }
}
