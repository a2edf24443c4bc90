/*
 * Collects branches in two parallel lists holding one destination per source, where null means the
 * remote ref of the same name. build copies both lists into a PushSpec.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the refs of a {@link PushSpec}.
 */
public final class PushSpecBuilder {
    private final List<Branch> sources = new ArrayList<>();
    private final List<String> destinations = new ArrayList<>();

    public PushSpecBuilder() {
    }

    /**
     * Pushes only the given ref, to the remote ref of the same name.
     */
    public void setSource(@NotNull Branch source) {
        // Clearing both lists together keeps them the same length.
        sources.clear();
        destinations.clear();
        add(source);
    }

    public void add(@NotNull Branch source) {
        sources.add(source);
        // A null destination keeps the lists aligned by index, and the refspec becomes just the
        // source name.
        destinations.add(null);
    }

    public void add(@NotNull Branch source, @NotNull String destination) {
        addMapping(source, destination);
    }

    public void addMapping(@NotNull Branch source, @NotNull String destination) {
        sources.add(source);
        destinations.add(destination);
    }

    @NotNull
    public PushSpec build(boolean setUpstream) {
        return new PushSpec(sources, destinations, setUpstream);
    }
}
