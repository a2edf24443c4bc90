package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of the log that carries the files it changed.
 */
public interface ChangeLog {
    Logger LOG = LoggerFactory.getLogger("norterex.log");

    @NotNull
    ObjectId getCommitId();

    void setChangedFiles(@NotNull Collection changedFiles);

    /**
     * Notes the newest commit of a freshly built log in the debug log.
     */
    static void record(@NotNull GraphCommit tip) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Log tip: " + tip);
        }
    }
}
