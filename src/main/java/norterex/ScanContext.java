package norterex;

public final class ScanContext {
}
