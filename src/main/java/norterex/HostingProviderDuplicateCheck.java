/*
 * Rejects a provider site whose connection parameters match another known site of the same type.
 * It either throws SettingsValidationException or, in the reporting variant, shows an error dialog
 * and returns false.
 */
package norterex;

import java.util.Collection;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class HostingProviderDuplicateCheck {
  public static void checkDuplicate(@NotNull Collection knownSites,
                                                       @NotNull HostingProvider hostingProvider,
                                                       @NotNull ProviderSite site) throws SettingsValidationException {
    for (ProviderSite knownSite : (Collection<ProviderSite>)knownSites) {
      // An entry is skipped when it has the site's own id (compared with ==), or differs in
      // provider type or connection parameters. The first entry that remains causes the throw.
      if (knownSite.getId() == site.getId() || !(site.getProviderType().equals(knownSite.getProviderType()) && hostingProvider.hasSameConnectionParameters(site, knownSite))) {
        continue;
      }

      throw new SettingsValidationException((Control) null, "sgHostingProviderAddDuplicateParameters", "There is already another configuration with identical parameters.",
                                            knownSite.getDisplayName() + " has the same connection parameters. It makes no sense to have duplicate configurations for the same account.");
    }
  }

  public static boolean checkDuplicateReportingErrors(@NotNull Collection knownSites,
                                                                         @NotNull HostingProvider hostingProvider,
                                                                         @NotNull ProviderSite site,
                                                                         @NotNull UiContext uiContext) {
    try {
      checkDuplicate(knownSites, hostingProvider, site);
      // True means no duplicate was found. The caller learns of a duplicate only through the
      // dialog and the false result.
      return true;
    } catch (SettingsValidationException e) {
      Dialogs.showError("sgHostingProviderAddFailed", "Hosting provider", e.getMessage(), e.getDetails(), false, uiContext, new ArgumentItem[0]);
      return false;
    }
  }
}
