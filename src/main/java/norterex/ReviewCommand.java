package norterex;

/**
 * The review of a pull request that a hosting provider can open for an entry of its model.
 */
public interface ReviewCommand {
}
