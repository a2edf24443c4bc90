package norterex;

/** Holds the settings a view was opened with. */
public interface ConfigHolder {
    Object getValue();
}
