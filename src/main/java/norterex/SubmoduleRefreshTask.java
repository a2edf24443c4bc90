package norterex;

public class SubmoduleRefreshTask {
}
