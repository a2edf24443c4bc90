/*
 * Sets, defaults and clears system properties under keys built by LicenseSettings.toKey. A removal
 * is recorded only when the property was set, and addNotices later turns each recorded name into a
 * dismissible warning.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The application's system properties (prefixed as by {@link LicenseSettings}), as given on the command line or in the
 * properties file; remembers which set properties the application dropped as obsolete to tell the user.
 */
public final class AppSettingsStore {
    /**
     * Names as passed to remove, only those that were set, in removal order.
     */
    private final List<String> removed = new ArrayList<>();

    public void set(@NotNull String name, @NotNull Object value) {
        System.setProperty(LicenseSettings.toKey(name), String.valueOf(value));
    }

    public void setDefault(@NotNull String name, @NotNull String value) {
        final String key = LicenseSettings.toKey(name);
        // Leaves any value given earlier, for example on the command line, in place.
        if (LicenseSettings.getValueByKey(key) == null) {
            System.setProperty(key, value);
        }
    }

    public void remove(@NotNull String name) {
        final String key = LicenseSettings.toKey(name);
        // A property that is not set is neither cleared nor recorded, so the user is told only
        // about properties actually given.
        if (LicenseSettings.getValueByKey(key) != null) {
            System.clearProperty(key);
            removed.add(name);
        }
    }

    public void addNotices(@NotNull ActionManager actionManager) {
        for (String name : removed) {
            // One notice per recorded name; the list stays as it is.
            actionManager.addNotice(new RemovedPropertyNotice(name, actionManager));
        }
    }

    private static final class RemovedPropertyNotice extends ActionItem {
        private final String name;

        RemovedPropertyNotice(@NotNull String name, @NotNull NoticeCallback callback) {
            // The id includes the property name, so each dropped property gets its own notice.
            super("obsoleteSystemProperty", "obsolete-system-property-" + name, null,
                  "System property '" + name + "' is not supported anymore.", NoticeSeverity.WARNING, null, true, callback);
            this.name = name;
        }

        @Override
        public void render(@NotNull TextBuilder builder, @NotNull NoticeActions actions) {
            builder.append("The system property '" + name + "' is ignored. Please remove it from the properties file.");
            actions.addDismiss();
        }
    }
}
