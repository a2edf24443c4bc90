package norterex;

public interface NodeVisitor2 {
  boolean consume(Commit3 node) throws GitException;
}
