package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A site that may host the commits of a repository, with how sure the match is.
 */
final class Match {
    @NotNull
    private final RepositoryRef site;
    @NotNull
    private final SiteEntry ref;
    @NotNull
    private final ConfidenceLevel confidence;
    final boolean bugtraq;

    Match(@NotNull RepositoryRef site, @NotNull SiteEntry ref, @NotNull ConfidenceLevel confidence, boolean bugtraq) {
        this.site = site;
        this.ref = ref;
        this.confidence = confidence;
        this.bugtraq = bugtraq;
    }

    @NotNull
    public RepositoryRef getSite() {
        return site;
    }

    @NotNull
    public SiteEntry getRef() {
        return ref;
    }

    @NotNull
    public ConfidenceLevel getConfidence() {
        return confidence;
    }
}
