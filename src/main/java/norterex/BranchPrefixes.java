package norterex;

public class BranchPrefixes {
}
