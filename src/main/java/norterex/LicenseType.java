/*
 * Licence types; LicenseManager treats every type except hobby as professional.
 */
package norterex;

public enum LicenseType {
    professional,
    nonCommercial,
    hobby,
    evaluation
}
