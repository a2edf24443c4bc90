/*
 * Holds two separate collections. One is the entries registered by id, each with a label, an
 * optional shortcut and a context. The other is a list of added Command objects. register creates
 * and stores an entry and returns it so setters can be chained. lookup and asMap read the entries,
 * while add, getCommands and execute work on the command list, matching by command id. Every
 * method that touches a collection directly is synchronized, and reads hand out copies.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of the application by their ids: their labels, shortcuts and the context they apply in.
 */
public final class CommandRegistry implements CommandCatalog {

    /** The registration of one command id. */
    public static final class Entry {
        @NotNull
        private final String id;
        @NotNull
        private final String label;
        /**
         * Both stay zero until a shortcut is set.
         */
        private int modifiers;
        private int key;
        @Nullable
        private String context;

        Entry(@NotNull String id, @NotNull String label) {
            this.id = id;
            this.label = label;
        }

        @NotNull
        public Entry setShortcut(int modifiers, int key) {
            this.modifiers = modifiers;
            this.key = key;
            return this;
        }

        /** Sets the first shortcut, or on macOS the second one. */
        @NotNull
        public Entry setShortcuts(int modifiers, int key, int macModifiers, int macKey) {
            // Only one pair is stored and the other is discarded, so the platform choice is fixed
            // when this is called.
            return OsUtil.isMac() ? setShortcut(macModifiers, macKey) : setShortcut(modifiers, key);
        }

        @NotNull
        public Entry applyShortcut(@NotNull KeyStroke shortcut) {
            return setShortcut(shortcut.getModifiers(), shortcut.getKey());
        }

        @NotNull
        public Entry setContext(@Nullable String context) {
            this.context = context;
            return this;
        }

        @NotNull
        public String getId() {
            return id;
        }

        @NotNull
        public String getLabel() {
            return label;
        }

        public int getKey() {
            return key;
        }

        @Nullable
        public String getContext() {
            return context;
        }
    }

    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private final List<Command> commands = new ArrayList<>();

    @NotNull
    public synchronized Entry register(@NotNull String id, @NotNull String label) {
        final Entry entry = new Entry(id, label);
        // Registering an id again replaces its entry, but the id keeps its original position in
        // iteration order.
        entries.put(id, entry);
        return entry;
    }

    @Nullable
    @Override
    public synchronized Entry lookup(@NotNull String id) {
        return entries.get(id);
    }

    @NotNull
    @Override
    public synchronized Map<String, Entry> asMap() {
        // Returns a snapshot: later registrations don't appear in it, and it cannot be modified.
        return Collections.unmodifiableMap(new LinkedHashMap<>(entries));
    }

    /** Adds a command that the window offers besides the registered ones. */
    public synchronized void add(@NotNull Command command) {
        commands.add(command);
    }

    @NotNull
    public synchronized List<Command> getCommands() {
        return new ArrayList<>(commands);
    }

    /** Runs the added command with the id, if there is one. */
    public void execute(@NotNull String id) {
        // Iterates a copy, so no lock is held while a command runs and run may add commands
        // safely. Only the first command with a matching id runs, and an unknown id does nothing.
        for (Command command : getCommands()) {
            if (command.getId().equals(id)) {
                command.run();
                return;
            }
        }
    }
}
