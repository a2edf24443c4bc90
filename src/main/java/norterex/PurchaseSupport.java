/*
 * Supplies the purchase URL and settings, and builds a license page.
 */
package norterex;

public interface PurchaseSupport {
    String getPurchaseUrl();

    AbstractPurchaseUrls getPurchaseSettings();

    LicensePage createPage(LicenseData license);
}
