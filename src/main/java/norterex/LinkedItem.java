package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An item of a pull request model that links to the web page of its pull request.
 */
public interface LinkedItem {
    void setLocation(@Nullable Location location);
}
