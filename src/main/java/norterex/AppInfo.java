package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The name of the program as shown to the user.
 */
public final class AppInfo {
    private AppInfo() {
    }

    @NotNull
    public static String getName() {
        return ProductInfo.getName();
    }

    @NotNull
    public static String getProductName() {
        return ProductInfo.getProductName();
    }

    @NotNull
    public static String getSupportContact() {
        return ProductInfo.getSupportContact();
    }
}
