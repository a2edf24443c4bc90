package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.StartRequest;

/**
 * Opens repositories in the windows of the running instance.
 */
public interface RepoServices {
    /**
     * Opens what the request asks for: a repository (or file) in the mode of the request.
     */
    void open(@NotNull StartRequest request);
}
