package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The local refs a push sends, each with the remote ref it updates (or the same name), and whether the
 * pushed branches track their remote branches afterwards.
 */
public final class PushSpec {
    private final List<Branch> sources;
    private final List<String> destinations;
    private final boolean setUpstream;

    PushSpec(@NotNull List<Branch> sources, @NotNull List<String> destinations, boolean setUpstream) {
        this.sources = Collections.unmodifiableList(new ArrayList<>(sources));
        this.destinations = Collections.unmodifiableList(new ArrayList<>(destinations));
        this.setUpstream = setUpstream;
    }

    @NotNull
    public List<Branch> getSources() {
        return sources;
    }

    public boolean isSetUpstream() {
        return setUpstream;
    }

    /**
     * @return the refspecs as {@code git push} takes them
     */
    @NotNull
    public List<String> getRefSpecs() {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < sources.size(); i++) {
            @Nullable String destination = destinations.get(i);
            String source = sources.get(i).getFullName();
            result.add(destination != null ? source + ":" + destination : source);
        }
        return result;
    }
}
