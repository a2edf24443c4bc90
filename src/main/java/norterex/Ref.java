package norterex;

public interface Ref {
}
