package norterex;

public final class ActionLabel {
}
