package norterex;

/**
 * A source of earlier messages that a commit message input offers to reuse.
 */
public interface MessagesProvider {
}
