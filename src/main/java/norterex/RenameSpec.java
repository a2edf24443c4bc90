package norterex;

/**
 * How a file was renamed or copied, as given to what renames a candidate file.
 */
public interface RenameSpec {
}
