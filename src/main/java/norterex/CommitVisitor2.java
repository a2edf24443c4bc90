package norterex;

public interface CommitVisitor2 {
}
