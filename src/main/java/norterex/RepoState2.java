package norterex;

public class RepoState2 {
}
