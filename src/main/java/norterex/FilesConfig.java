package norterex;

/**
 * What configures the files view of the working tree window: the changes view of the window.
 */
public interface FilesConfig {
}
