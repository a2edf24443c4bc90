package norterex;

/**
 * A comment on the conversation of a GitHub pull request.
 */
public interface ThreadComment extends Comment {
}
