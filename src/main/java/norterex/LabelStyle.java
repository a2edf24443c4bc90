package norterex;

/**
 * How a label shows its text and links.
 */
public enum LabelStyle {
    DEFAULT
}
