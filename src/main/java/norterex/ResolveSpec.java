package norterex;

/**
 * An {@link AnchorSpec} that only the repository's anchor factory can turn into an anchor.
 */
public interface ResolveSpec extends AnchorSpec {
}
