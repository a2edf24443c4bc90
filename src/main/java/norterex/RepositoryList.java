package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The repositories that a hosting provider lists for an account.
 */
public class RepositoryList {
    @NotNull
    private final List entries;

    public RepositoryList(@NotNull List entries) {
        this.entries = List.copyOf(entries);
    }

    @NotNull
    public List getEntries() {
        return entries;
    }

    /** Writes every listed repository to the repository pool's log. */
    public void openAll() {
        final Logger logger = LoggerFactory.getLogger("norterex.repositoryPool");
        for (Object entry : entries) {
            logger.info(String.valueOf(entry));
        }
    }
}
