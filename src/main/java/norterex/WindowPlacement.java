package norterex;

/**
 * What a dialog window is placed relative to when it opens.
 */
public interface WindowPlacement {
}
