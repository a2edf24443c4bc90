/*
 * Tag choice for fetch: ALL fetches tags, NONE adds --no-tags, DEFAULT adds neither.
 */
package norterex;

public enum TagMode {
    ALL,
    DEFAULT,
    NONE
}
