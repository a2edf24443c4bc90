package norterex;

/**
 * A review opened for a request, as the provider that built it keeps it.
 */
public interface ReviewSession {
}
