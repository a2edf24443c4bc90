package norterex;

/**
 * The views that show a single file.
 */
public enum ViewType {
    log, blame, deepGit
}
