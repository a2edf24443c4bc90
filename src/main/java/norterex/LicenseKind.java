/*
 * Two licence kinds, hobby and professional, that LicenseManager reduces licences to.
 */
package norterex;

public enum LicenseKind {
    hobby, professional
}
