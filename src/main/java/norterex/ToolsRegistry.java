/*
 * Parses the tools preference, a text of newline-separated lines, into tool items on each call to
 * getTools. Nothing is cached, so a changed preference shows on the next call. getToolSettings
 * offers the same parse as a source of tool settings, and the private record answers every scope
 * and state query with fixed values.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tools configured in the preferences, one a line: the name, a tab and the command line; each is offered for
 * repositories in any state.
 */
public final class ToolsRegistry implements ToolsRunner {
    @NotNull
    private final Preferences preferences;

    public ToolsRegistry(@NotNull Preferences preferences) {
        this.preferences = preferences;
    }

    @NotNull
    @Override
    public List<ToolsItem> getTools() {
        final List<ToolsItem> tools = new ArrayList<>();
        // A missing preference gives the empty string, which splits into one blank line and so
        // yields an empty list.
        for (String line : preferences.getString("tools", "").split("\n")) {
            if (line.isBlank()) {
                continue;
            }
            // Splits at the first tab only, so the command line may itself contain tabs; for
            // example, "Diff" followed by a tab and "git difftool -d" gives the name "Diff" and a
            // tokenized rest. A line without a tab becomes a tool with an empty command line.
            final String[] parts = line.split("\t", 2);
            tools.add(new Item(parts[0].trim(), parts.length > 1 ? CommandTokenizer.tokenize(parts[1], ContextRef.ROOT) : List.of()));
        }
        return tools;
    }

    /** The same tools as settings of tool views. */
    @NotNull
    public ToolsSettings getToolSettings() {
        // The lambda calls getTools on every use and copies the result into a fresh list, so the
        // settings read the preference anew each time.
        return () -> new ArrayList<>(getTools());
    }

    private record Item(@NotNull String name, @NotNull List<String> commandLine) implements ToolsItem {
        @NotNull
        @Override
        public ScopeGroup getKinds() {
            // Every tool claims the single scope SCOPE_A.
            return new ScopeGroup(Set.of(RepositoryScope.SCOPE_A.getName()));
        }

        @NotNull
        @Override
        public String getName() {
            return name;
        }

        @NotNull
        @Override
        public List<String> getCommandLine() {
            return commandLine;
        }

        @NotNull
        @Override
        public String getLabel() {
            return name;
        }

        @Override
        public boolean isSingleRepository() {
            return true;
        }

        @Override
        public boolean isInAnyState(@NotNull Set states) {
            return true;
        }

        @Nullable
        @Override
        public SubmoduleHolder getSubmodule() {
            return null;
        }

        @Override
        public boolean isEnabledState() {
            return true;
        }

        @Nullable
        @Override
        public EntryKind getEntryKind() {
            return null;
        }
    }
}
