package norterex;

import java.util.function.Consumer;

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

    /**
     * The listener learns of each request that {@link #open} carries out.
     */
    void addOpenListener(@NotNull Consumer<StartRequest> listener);
}
