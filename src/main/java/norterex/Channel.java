package norterex;

/**
 * A repository an AI or hosting request is made for; {@link RepoRef} under the name some callers gave it.
 */
public interface Channel extends RepoRef {
}
