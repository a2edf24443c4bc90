package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The firmware's description of the machine, as read from the operating system.
 */
final class RawVmInfo {
    @NotNull final String biosVersion;
    @NotNull final String manufacturer;
    @NotNull final String productName;

    RawVmInfo(@NotNull final String biosVersion, @NotNull final String manufacturer, @NotNull final String productName) {
        this.biosVersion = biosVersion;
        this.manufacturer = manufacturer;
        this.productName = productName;
    }
}
