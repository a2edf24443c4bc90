package norterex;

public interface PatchInfo {
}
