package norterex;

public final class RebaseRunner {
}
