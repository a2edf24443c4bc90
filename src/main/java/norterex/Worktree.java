package norterex;

public final class Worktree {
}
