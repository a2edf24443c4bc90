package norterex;

/**
 * The syntax of a text that is edited or compared, e.g. to highlight a Git config file.
 */
public enum ParentRef {
    None, GitConfig
}
