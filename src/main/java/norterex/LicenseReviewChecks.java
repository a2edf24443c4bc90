/*
 * Gathers the notices about a licence that the license page shows, and separately tags a window
 * title with the kind of a valid licence that is not professional. The title check reads the
 * license file from the settings directory.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the user should notice about a license.
 */
public final class LicenseReviewChecks {
    private final List<String> messages;

    private LicenseReviewChecks(@NotNull List<String> messages) {
        this.messages = messages;
    }

    @NotNull
    public static LicenseReviewChecks create(@NotNull LicenseData license) {
        final List<String> messages = new ArrayList<>();
        if (license instanceof LicenseDetails details) {
            // An evaluation licence gets only the evaluation notice, whatever its type is.
            if (details.isEvaluation()) {
                messages.add("This is an evaluation license.");
            } else if (details.getType() == LicenseType.nonCommercial) {
                messages.add("This license is for non-commercial use only.");
            }
        }
        return new LicenseReviewChecks(messages);
    }

    /** Appends the kind of a valid license other than a professional one to a window title, e.g. " (Non-Commercial)". */
    public static void appendLicenseDetails(@NotNull LicenseInfo paths, @NotNull StringBuilder title) {
        final LicenseDetails license = LicenseDetails.read(paths.getSettingsDir().resolve("license"));
        // The title stays unchanged when read returns null, when the licence does not check VALID
        // for this build, or when it is professional.
        if (license != null && license.check(BuildInfo2.getInstance()) == LicenseState.VALID && license.getType() != LicenseType.professional) {
            title.append(" (").append(license.getLicenseTypeName()).append(')');
        }
    }

    @NotNull
    public List<String> getMessages() {
        return messages;
    }
}
