package norterex;

/**
 * Case-dependent rule for pairs of adjacent characters; only letters and digits qualify.
 */
final class CamelCaseBoundary  extends BoundaryBase
{
    @Override
    protected boolean isBoundary(final char c, final char next, final boolean withDigit)
    {
        if (!isWordChar(c))
            return false;
        if (!isWordChar(next))
            return false;

        // After a lowercase char, any letter counts. A digit counts only with withDigit, e.g.
        // "a1".
        if (Character.isLowerCase(c))
            return withDigit || Character.isLetter(next);

        if (!withDigit) // c is not lowercase here
            return isUpperLetter(next);

        // With withDigit, a digit also counts here, e.g. "A1" or "11".
        return isUpperLetter(next) || Character.isDigit(next);
    }

    private boolean isUpperLetter(final char c)
    {
        return Character.isLetter(c) && !Character.isLowerCase(c);
    }

    private boolean isWordChar(final char c)
    {
        return Character.isLetterOrDigit(c);
    }
}
