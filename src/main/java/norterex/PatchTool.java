package norterex;

public final class PatchTool {
}
