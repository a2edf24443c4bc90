/*
 * License wizard step that offers the register-license option. Its license services are built from
 * the given license info. Before proceeding it compares the current time with the build's
 * expiration date for the evaluation warning. Past that date it shows a dialog pointing to the
 * download and blocks the step.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

final class LicenseSetupStep
  extends OptionsStep
{
    public LicenseSetupStep( @NotNull String   id,
                             @NotNull LicenseInfo   environment,
                             @NotNull SetupHost host,
                             @NotNull LicenseOption   activateLicenseOption )
    {
        super(
          RegisterLicenseOption.getTitle(),
          id,
          host,
          LicenseServices.create( environment ),
          activateLicenseOption );
    }

    @Override
    protected boolean checkVersion()
    {
        final Date current = new Date();

        // Compared at call time, so a build run after its expiration date fails the check on every
        // attempt.
        if ( current.after( BuildInfo2.getInstance().getExpirationDate( UpgradeOffer.evaluationWarning ) ) )
        {
            final LinkDialog dialog = LinkDialog.create(
                    "sgSetupEditionOutdatedVersion",
                    getTitle(),
                    "Please evaluate the most recent version of " + ProductInfo.getName() + ".",
                    "This version of " + ProductInfo.getName() + " is outdated. Please get the most recent version from [https://www.product.example product.example].",
                    "Download New Version",
                    BuildInfo2.getInstance().getDownloadUrl(),
                    false,
                    ( (SetupHost)getHost() ).getUiContext() );

            dialog.configure(
                    new DialogOptions(),
                    LinkDialogStyle.DEFAULT );

            dialog.open( Gravity.DEFAULT );

            // Returning false keeps the user on this step; the dialog only offers the download
            // link.
            return false;
        }

        return true;
    }
}
