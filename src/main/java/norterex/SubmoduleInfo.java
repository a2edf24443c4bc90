package norterex;

/**
 * A submodule as .gitmodules describes it: its path and the URL of its repository.
 */
public interface SubmoduleInfo {
    ContextRef getPath();

    String getUrl();
}
