package norterex;

public class MergeOperation {
}
