package norterex;

/**
 * Gives the fonts that rendered review comment lines are drawn with.
 */
public interface FontResolver {
}
