/*
 * Wizard step where the user chooses the Git command-line executable. Detection results flow in
 * through onDetected, which updates the panel. When the step proceeds, it reads the chosen path
 * and credential-helper flag from the panel. If no path is set, it asks for confirmation and skips
 * Git. Otherwise it runs a GitVerifier under the busy runner, which receives the wizard and the
 * continuation callback.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GitExecutableStep
  extends WizardStep
{
    private final GitExecutablePanel gitPanel;

    private final Executor executor;
    private final UiContext        uiContext;
    private final BusyRunner busyRunner;

    public
    GitExecutableStep( @NotNull SetupWizard         wizard,
                       @NotNull LicenseInfo  licenseInfo,
                       @NotNull Executor    executor,
                       @NotNull BusyRunner busyRunner,
                       @NotNull UiContext   uiContext )
    {
        super( GitExecutableTexts.getTitle(),
          wizard );

        this.executor = executor;
        this.uiContext = uiContext;
        this.busyRunner = busyRunner;

        // The panel is created once here and reused by createControl, onHide, proceed and
        // onDetected, so its state survives the control being rebuilt.
        this.gitPanel = new GitExecutablePanel( licenseInfo, executor );
    }

    @Override
    public String getDescription()
    {
        return GitExecutableTexts.getDescription();
    }

    @NotNull
    @Override
    public Control createControl( @NotNull Composite parent )
    {
        final Composite composite = CompositeFactory.createComposite( parent );

        // Any change in the panel makes the wizard refresh its buttons.
        final GridBuilder grid = this.gitPanel.buildUi(
          false,
          this.uiContext,
          event -> ( (SetupWizard)getHost() ).updateButtons( true ),
          composite );

        final ButtonArgs args = ButtonArgs.create();
        this.gitPanel.applySettings( args );
        args.apply();

        grid.finish();

        return composite;
    }

    @Override
    public void onHide()
    {
        super.onHide();
        this.gitPanel.refresh();
    }

    /**
     * The callback is only passed on, never run directly: either to the skip action after
     * confirmation, or to the verifier.
     */
    @Override
    protected void proceed( @NotNull Runnable callback )
    {
        final Path gitCli;
        final boolean ownCredentialHelper;

        try
        {
            gitCli = this.gitPanel.getGitPath();
            ownCredentialHelper = this.gitPanel.isUseNorteRexAuth();
        }
        catch ( SettingsValidationException e )
        {
            ValidationErrors.show( e, this.uiContext );
            return;
        }

        if ( gitCli == null )
        {
            final ConfirmDialog dialog = new ConfirmDialog(
              "sgSetupExecutablesGitInstallationRequired",
              GitExecutableTexts.getTitle(),
              "A Git installation is required to run " + ProductInfo.getName() + ".",
                "You may proceed without specifying the command line Git executable now, however only "
              + "a very limited set of functions work in this case.\n\n"
              + "You can configure the executable in the preferences at a later time.",
              "Proceed",
              true,
              this.uiContext );

            // Confirming records a null Git executable with the chosen credential-helper flag,
            // then continues the wizard.
            dialog.open( new GitSkipAction( this, ownCredentialHelper, callback ) );

            return;
        }

        this.busyRunner
          .run(
            "Please wait",
            "Verifying executable...",
            new GitVerifier(
              gitCli,
              ownCredentialHelper,
              (SetupWizard)getHost(),
              callback,
              this.executor,
                    new ErrorReporter(this.uiContext) ));
    }

    @Override
    @Nullable
    public Control getContentControl()
    {
        return this.gitPanel.getPanelControl();
    }

    /**
     * A null result means nothing was found and leaves the panel unchanged. The raw pair is cast
     * to a path and a path list.
     */
    public void onDetected( @Nullable ApiPair result )
    {
        if ( result == null )
        {
            return;
        }

        this.gitPanel.updateExecutables( (Path)result.first, (List<Path>)result.second );

        // The panel is refreshed only while this step is showing; otherwise the refresh in onHide
        // happens later.
        if ( ( (SetupWizard)this.getHost() ).getCurrentStep() == this )
        {
            this.gitPanel.refresh();
        }
    }

    public boolean isValid()
    {
        return this.gitPanel.hasBundledGit();
    }
}
