/*
 * A span of text that exposes its length and its substrings by start and end index.
 */
package norterex;

public interface TextSpan {
    int length();

    String substring(int start, int end);
}
