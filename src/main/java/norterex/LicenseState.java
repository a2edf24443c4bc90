/*
 * Outcomes of a licence check; every value except VALID counts as invalid.
 */
package norterex;

public enum LicenseState {
    VALID,
    MISSING,
    INVALID,
    EXPIRED,
    VERSION_EXPIRED,
    ON_PREMISE;

    public boolean isInvalid() {
        return this != VALID;
    }
}
