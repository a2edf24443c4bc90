/*
 * Builds a two-part expiry notice, a summary and an instruction, each naming the product through
 * ProductInfo.getName().
 */
package norterex;

public final class ExpiryText {
    private ExpiryText() {
    }

    public static String getSummary() {
        return "This version of " + ProductInfo.getName() + " has expired.";
    }

    public static String getText() {
        return "Please download and install the latest version of " + ProductInfo.getName() + ".";
    }
}
