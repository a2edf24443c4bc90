package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the application gets its license from and what it knows about it.
 */
public interface LicenseSource {
    @NotNull
    LicenseState reloadLicense();

    @NotNull
    LicenseState recheckLicense();

    @NotNull
    LicenseState getLicenseState();

    boolean isLicenseValid();

    boolean isOnPremise();

    @Nullable
    LicenseDetails getLicense();

    @NotNull
    VirtualMachineDetector getVmInfo();

    @NotNull
    List<String> getMachineIds();
}
