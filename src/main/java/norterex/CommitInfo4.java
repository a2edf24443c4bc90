package norterex;

public class CommitInfo4 {
}
