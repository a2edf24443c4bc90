/*
 * Holds the product's names and support contact in static fields that init or configure set and
 * the getters read. configure only forwards to init, and setName changes the name alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Name and contact addresses of the product, set once at start.
 */
public final class ProductInfo {

    /**
     * Volatile so that values set at start-up on one thread are seen by readers on any other
     * thread; until then the defaults hold.
     */
    private static volatile String name = "NorteRex";
    private static volatile String productName = "NorteRex";
    private static volatile String supportAddress = "";
    private static volatile String vendor = "";

    private ProductInfo() {
    }

    public static void init(@NotNull String name, @NotNull String productName, @NotNull String supportAddress, @NotNull String salesAddress, @NotNull String vendor) {
        ProductInfo.name = name;
        ProductInfo.productName = productName;
        ProductInfo.supportAddress = supportAddress;
        ProductInfo.vendor = vendor;
    }

    /**
     * Same effect as init; both fill the same fields.
     */
    public static void configure(@NotNull String name, @NotNull String productName, @NotNull String supportAddress, @NotNull String salesAddress, @NotNull String vendor) {
        init(name, productName, supportAddress, salesAddress, vendor);
    }

    public static void setName(@NotNull String name) {
        ProductInfo.name = name;
    }

    @NotNull
    public static String getName() {
        return name;
    }

    @NotNull
    public static String getProductName() {
        return productName;
    }

    @NotNull
    public static String getSupportAddress() {
        return supportAddress;
    }

    /**
     * Vendor and address to contact for support, for messages.
     */
    @NotNull
    public static String getSupportContact() {
        // With vendor "V" and address "a" this gives "V (a)"; with an empty vendor it gives only
        // the address.
        return vendor.isEmpty() ? supportAddress : vendor + " (" + supportAddress + ")";
    }
}
