package norterex;

/**
 * The environment in which the requests of the hosting services are run.
 */
public interface Environment {
}
