/*
 * Gives the product name, read from ProductInfo each time.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class Product {
    private Product() {
    }

    @NotNull
    public static String name() {
        return ProductInfo.getName();
    }
}
