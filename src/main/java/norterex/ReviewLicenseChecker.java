package norterex;

/**
 * Tells whether the licence covers the code reviews.
 */
@FunctionalInterface
public interface ReviewLicenseChecker {
    boolean isReviewLicensed();
}
