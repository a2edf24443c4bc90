package norterex;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;

/**
 * What the pull request reviews of the log need from the application: date format, review licence, services and colors.
 */
public interface ReviewContext {
    @NotNull
    AppContext.OperationSettings getSettings();

    @NotNull
    ReviewLicenseChecker getLicenseInfo();

    @NotNull
    ServiceContext getServices();

    @NotNull
    ColorLookup getColors();
}
