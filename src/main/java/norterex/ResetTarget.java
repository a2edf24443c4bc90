package norterex;

/**
 * The state to which changes of files are reset: that of HEAD or that of the index.
 */
public enum ResetTarget {
    HEAD,
    INDEX
}
