package norterex;

/**
 * The commit message editor that a reset for amending refreshes once the branch was reset.
 */
@FunctionalInterface
public interface EditorSettings {
    void reload();
}
