/*
 * Lists the three comment-handling choices; PersistedCommitOptions stores them as "keep", "strip"
 * or no key.
 */
package norterex;

public enum CommentHandling {
	ASK, LITERAL, DISCARD
}
