package norterex;

/**
 * The account entry that a settings panel edits; missing when a new one is added.
 */
public interface ExistingRepo {
}
