package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Drives the blame of a file: what to blame, the graphs built for it and the view that shows them.
 */
final class BlameController {
    static final Logger LOG = LoggerFactory.getLogger("deepgit.blame");

    /** Gives the repository the graphs are built for. */
    interface OptionsProvider {
        @NotNull
        ClientOptions getOptions();
    }

    /** Shows the blame graph and the progress of building it. */
    interface View {
        void showBlame(@NotNull GraphScope context, @NotNull RefGraph graph, int offset, int limit, @Nullable ObjectId selection, boolean reveal);

        void showStatus(@NotNull String text);
    }

    /** What to blame: the file and revision, and where the blamed lines come from and go to. */
    static final class Settings {
        @NotNull
        private final BlameCalculator.Options options;
        @Nullable
        private final Revision startRevision;
        @Nullable
        private final RepoKey endRevision;
        @Nullable
        private final RepoKey path;

        /**
         * Only the options are required; the start revision, the end revision and the path may
         * each be null.
         */
        Settings(@NotNull BlameCalculator.Options options, @Nullable Revision startRevision, @Nullable RepoKey endRevision, @Nullable RepoKey path) {
            this.options = options;
            this.startRevision = startRevision;
            this.endRevision = endRevision;
            this.path = path;
        }

        @NotNull
        BlameCalculator.Options getOptions() {
            return options;
        }

        @Nullable
        Revision getStartRevision() {
            return startRevision;
        }

        @Nullable
        RepoKey getEndRevision() {
            return endRevision;
        }

        @Nullable
        RepoKey getPath() {
            return path;
        }
    }

    /** The graphs of the blamed repository: its ref state, its log and the blame graph of each context. */
    static final class GraphModel extends RefStateStore {
        /**
         * Keyed by ClientOptions, so equal options share one entry, and a later setRepositoryInfo
         * for them replaces the earlier state; the keys need equals and hashCode that agree.
         */
        private final Map<ClientOptions, RepoRefState> refStates = new HashMap<>();

        /**
         * Synchronized because refStates is a plain HashMap, which is not safe for concurrent
         * writers.
         */
        synchronized void setRepositoryInfo(@NotNull ClientOptions options, @NotNull RepoRefState refState) {
            refStates.put(options, refState);
        }

        void setLogGraph(@NotNull ClientOptions options, @NotNull Merger logGraph) {
            setState(options, logGraph);
        }

        void setBlame(@NotNull GraphScope context, @NotNull RefGraph blameGraph) {
            register(context, blameGraph);
        }
    }

    /**
     * Each controller owns its own graph model, so the graphs of one blame never mix with
     * another's.
     */
    final GraphModel graphModel = new GraphModel();
    @NotNull
    final OptionsProvider optionsProvider;
    @NotNull
    final Settings blameSettings;
    @NotNull
    final View view;
    /**
     * Left null and false by the constructor; these two fields are the only ones set after
     * construction.
     */
    @Nullable
    ObjectId selection;
    boolean tagsGrouped;

    BlameController(@NotNull OptionsProvider optionsProvider, @NotNull Settings blameSettings, @NotNull View view) {
        this.optionsProvider = optionsProvider;
        this.blameSettings = blameSettings;
        this.view = view;
    }
}
