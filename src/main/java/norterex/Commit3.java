package norterex;

public class Commit3 implements Commit4 {
}
