package norterex;

public interface SubmoduleHolder {
}
