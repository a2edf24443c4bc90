package norterex;

public interface Objects2 {
}
