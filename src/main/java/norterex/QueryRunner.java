/*
 * Interface for running a Query, which may fail with GitException.
 */
package norterex;

public interface QueryRunner {
    void runQuery(Query query) throws GitException;
}
