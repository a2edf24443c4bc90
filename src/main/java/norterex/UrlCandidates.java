package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The URLs a submodule can be registered with: the absolute one and, for a repository on the same server as the
 * outer one, the URL relative to the outer repository's URL as Git resolves it.
 */
final class UrlCandidates {
    private UrlCandidates() {
    }

    @NotNull
    static List<String> candidatesFor(@NotNull String url, @Nullable String baseUrl) {
        final List<String> candidates = new ArrayList<>();
        candidates.add(url);
        if (baseUrl != null) {
            final String relative = relativize(Location.parse(url), Location.parse(baseUrl));
            if (relative != null) {
                candidates.add(relative);
            }
        }
        return candidates;
    }

    // Git resolves "../x" against the outer URL without its last path segment
    @Nullable
    private static String relativize(@NotNull Location url, @NotNull Location base) {
        if (url.isLocal() != base.isLocal() || !Objects.equals(url.getScheme(), base.getScheme())
            || !Objects.equals(url.getHost(false), base.getHost(false))) {
            return null;
        }
        final String[] target = url.getPath(false).replaceAll("^/+|/+$", "").split("/+");
        final String[] from = base.getPath(false).replaceAll("^/+|/+$", "").split("/+");
        int common = 0;
        while (common < target.length && common < from.length - 1 && target[common].equals(from[common])) {
            common++;
        }
        if (common == 0) {
            return null;
        }
        final StringBuilder relative = new StringBuilder();
        for (int i = common; i < from.length; i++) {
            relative.append("../");
        }
        relative.append(String.join("/", List.of(target).subList(common, target.length)));
        return relative.toString();
    }
}
