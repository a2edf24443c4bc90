package norterex;

public class CommitChange {
}
