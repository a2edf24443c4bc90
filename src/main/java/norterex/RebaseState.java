package norterex;

public final class RebaseState {
}
