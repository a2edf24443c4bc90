package norterex;

/**
 * Where a log gets the data of its commits from.
 */
public interface CommitDataSource {
}
