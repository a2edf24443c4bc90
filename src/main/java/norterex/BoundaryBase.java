package norterex;

/**
 * A rule that tells where a text may be split into words: between which two adjacent characters.
 */
abstract class BoundaryBase
{
    /**
     * Whether there is a boundary between {@code c} and the {@code next} character;
     * {@code withDigit} makes a change between letters and digits one, too.
     */
    protected abstract boolean isBoundary(final char c, final char next, final boolean withDigit);
}
