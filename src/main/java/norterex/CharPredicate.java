/*
 * Character classes that TokenSplitter alternates between; NOTHING matches no character at all.
 */
package norterex;

interface CharPredicate {
    CharPredicate NOTHING = ch -> false;
    CharPredicate NON_WHITESPACE = c -> !Character.isWhitespace(c);
    CharPredicate WHITESPACE = c -> Character.isWhitespace(c);

    boolean matches(char ch);
}
