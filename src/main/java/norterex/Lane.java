package norterex;

public class Lane {
}
