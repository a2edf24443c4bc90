package norterex;

/**
 * What a job works on and what it refreshes afterwards, e.g. the repository a note is written to.
 */
public interface JobTarget {
}
