package norterex;

/**
 * When submodules are updated after an operation changed the commits they are recorded at:
 * {@code on} as configured, {@code always} in any case.
 */
public enum SubmoduleSyncMode {
    on,
    always
}
