package norterex;

public final class StatusEntry {
}
