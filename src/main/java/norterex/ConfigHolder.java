package norterex;

public interface ConfigHolder {
}
