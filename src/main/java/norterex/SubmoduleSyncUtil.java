package norterex;

public final class SubmoduleSyncUtil {
}
