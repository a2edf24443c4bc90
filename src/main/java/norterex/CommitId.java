package norterex;

public class CommitId {
}
