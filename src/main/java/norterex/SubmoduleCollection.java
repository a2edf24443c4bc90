package norterex;

public interface SubmoduleCollection {
}
