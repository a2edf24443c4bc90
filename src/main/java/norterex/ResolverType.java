package norterex;

/**
 * The link resolver that a review thread state keeps for the texts of its pull requests and comments.
 */
public interface ResolverType extends ThreadResolver {
}
