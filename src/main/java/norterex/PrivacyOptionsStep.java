/*
 * Wizard step that shows the privacy options panel. Below it is a status line that reports the
 * repository search through its listener. Unset stack-trace and usage-statistics settings default
 * to true when the step is created. On finish, prerelease builds also switch on beta stack traces
 * before the panel writes its values.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;

final class PrivacyOptionsStep
  extends WizardStep
{
    private final RepositorySearchListener searchListener;

    private final AppSettings privacySettings;

    private final PrivacyPanel privacyPanel;

    public PrivacyOptionsStep( SetupHost             host,
                               AppSettings settings,
                               @NotNull LicenseInfo  environment )
    {
        super( UiTexts.getPrivacyTitle(), host );

        this.searchListener = new RepositorySearchListener();

        this.privacySettings = settings;
        // Only null values are defaulted, so choices already saved by the user are kept.
        if ( settings.getSendStacktraces() == null )
        {
            settings.setSendStacktraces( true );
        }
        if ( settings.getSendUsageStatsValue() == null )
        {
            settings.setSendUsageStatsValue( true );
        }
        this.privacyPanel = new PrivacyPanel(
          settings,
          null,
          true,
          environment );
    }

    @Override
    public String getDescription()
    {
        return "Please review the following privacy options. You can change them later in the Preferences.";
    }

    @Override
    @NotNull
    public Control createControl( @NotNull Composite parent )
    {
        final Composite composite = CompositeFactory.createComposite( parent );

        final GridBuilder builder = this.privacyPanel.createContent(composite);
        final Label status = CompositeFactory.createLabel( composite );
        // The listener's status text is bound to this label, so search callbacks update it while
        // the step is open.
        this.searchListener.status.bind( status );
        ControlStyles.applySecondaryStyle( status );
        // The gap is a line count scaled by the font height, e.g. 2 lines at a 14-unit font give a
        // gap of 28.
        builder.addVerticalGap( LayoutMetrics.getInstance().getGapInLines() * GcState.getFontHeight( composite ) );
        // The label goes in a new row after the existing rows and spans one more than the current
        // column count.
        builder.add( status, builder.getRowCount(), 0, 1, builder.getColumnCount() + 1 );

        this.privacyPanel.init( ButtonArgs.createInitial() );

        return composite;
    }

    @Override
    public void onFinish()
    {
        // Set before apply, so the panel's apply runs with the beta flag already on.
        if ( BuildInfo2.getInstance().isPrerelease() )
        {
            this.privacySettings.setSendStacktracesBeta( true );
        }

        this.privacyPanel.apply();

        super.onFinish();
    }

    public RepositorySearchCallback getSearchListener()
    {
        return this.searchListener;
    }

    public void setEnabled( boolean enabled )
    {
        this.privacyPanel.setEnabled( enabled );
    }
}
