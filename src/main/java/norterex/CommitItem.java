package norterex;

public class CommitItem {
}
