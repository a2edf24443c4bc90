package norterex;

/**
 * A file whose text a view shows and may save.
 */
public interface EditableFile {
}
