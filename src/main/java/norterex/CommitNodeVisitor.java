/*
 * Consumes one Commit3 node, returns a boolean, may throw GitException.
 */
package norterex;

public interface CommitNodeVisitor {
  boolean consume(Commit3 node) throws GitException;
}
