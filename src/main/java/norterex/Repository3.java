package norterex;

public interface Repository3 {
}
