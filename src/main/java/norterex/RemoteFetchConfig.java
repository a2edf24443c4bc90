/*
 * Rewrites a remote's fetch refspec list in the repository config and saves it. Each stored entry
 * that parses is kept unless an update with the same source has the same destination. Entries that
 * fail to parse are logged and dropped. Specs in currentFetch whose source matches a stored entry
 * are removed from the caller's list, and the specs left in it are appended after the kept
 * entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RemoteFetchConfig {

    private static final Logger log = LoggerFactory.getLogger("norterex.core.refspec");

    public static void updateRemoteFetch(@NotNull PooledRepository repository,
                                         @NotNull LocationSource remote,
                                         @NotNull List currentFetch,
                                         @NotNull List updates) throws ConfigFileException {
        Map<String, RefSpec> oldMap = new HashMap<>();
        // Keyed by source, so a later spec with the same source replaces an earlier one in the
        // map.
        for (RefSpec spec : (List<RefSpec>) currentFetch)
            oldMap.put(spec.getSource(), spec);

        Map<String, RefSpec> newMap = new HashMap<>();
        for (RefSpec spec : (List<RefSpec>) updates)
            newMap.put(spec.getSource(), spec);

        String remoteName = remote.getLocationString();
        StoredConfig config = repository.getConfig();
        List<String> result = new ArrayList<>();

        for (String existing : config.getStringList("remote", remoteName, "fetch", ConfigSyntax.legacy)) {
            RefSpec spec;
            try {
                spec = RefSpec.parse(existing);
            } catch (GitException e) {
                log.warn(e.getMessage());
                continue;
            }

            String source = spec.getSource();
            RefSpec replacement = oldMap.get(source);
            // This mutates the caller's currentFetch list, so removed specs are not appended again
            // below.
            if (replacement != null)
                currentFetch.remove(replacement);

            RefSpec newVersion = newMap.get(source);
            if (newVersion == null || !Objects.equals(spec.getDestination(), newVersion.getDestination()))
                result.add(existing);
        }

        for (RefSpec spec : (List<RefSpec>) currentFetch)
            result.add(spec.toSpecString());

        config.setStringList("remote", remoteName, "fetch", result);
        config.save();
    }
}
