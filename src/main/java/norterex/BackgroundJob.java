package norterex;

/**
 * A job that runs without the user waiting for it: its commands run without asking the user.
 */
public interface BackgroundJob extends Job {
}
