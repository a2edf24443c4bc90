package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A step of the setup wizard that offers a choice of options and can be enabled once its input is ready. */
public abstract class OptionsStep {
    @NotNull
    private final String title;
    @NotNull
    private final String id;
    @NotNull
    private final SetupHost host;
    @NotNull
    protected final Object services;
    @NotNull
    private final List<LicenseOption> options;
    /**
     * A new step is enabled; only setEnabled changes this.
     */
    private boolean enabled = true;

    protected OptionsStep(@NotNull String title, @NotNull String id, @NotNull SetupHost host, @NotNull Object services, @NotNull LicenseOption... options) {
        this.title = title;
        this.id = id;
        this.host = host;
        this.services = services;
        // List.of copies the array, throws on a null entry, and gives a list that cannot be
        // modified.
        this.options = List.of(options);
    }

    /** Whether the running version may still be used; shows the reason and returns false otherwise. */
    protected abstract boolean checkVersion();

    /**
     * The getters are final, so subclasses cannot change the title, id, host or options of the
     * step.
     */
    @NotNull
    public final String getTitle() {
        return title;
    }

    @NotNull
    public final String getId() {
        return id;
    }

    @NotNull
    public final SetupHost getHost() {
        return host;
    }

    @NotNull
    public final List<LicenseOption> getOptions() {
        return options;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
