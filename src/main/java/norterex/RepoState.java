package norterex;

public class RepoState {
}
