/*
 * Selects which syntax getAll uses when it collects the values of a key.
 */
package norterex;

public enum ConfigSyntax {
    git,
    legacy
}
