package norterex;

public class CommitVisitor {
}
