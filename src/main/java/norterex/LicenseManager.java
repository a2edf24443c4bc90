package norterex;

import java.util.function.Supplier;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The licence in force, as the application's licence source checked it; a missing or invalid licence counts as
 * a Hobby-Use licence without a key, so that its repository check refuses.
 */
public final class LicenseManager implements LicenseInfo2 {
    @NotNull
    private final LicenseInfo paths;
    @NotNull
    private final LicenseSource source;
    @NotNull
    private final Supplier<ProxySettings> proxySettings;
    @NotNull
    private final AppContext.TitleSettings titleSettings;

    public LicenseManager(@NotNull LicenseInfo paths, @NotNull LicenseSource source, @NotNull Supplier<ProxySettings> proxySettings, @NotNull AppContext.TitleSettings titleSettings) {
        this.paths = paths;
        this.source = source;
        this.proxySettings = proxySettings;
        this.titleSettings = titleSettings;
    }

    @NotNull
    @Override
    public License getLicense() {
        final LicenseDetails details = source.getLicense();
        final boolean valid = details != null && source.isLicenseValid();
        final LicenseKind kind = valid && details.getType() != LicenseType.hobby ? LicenseKind.professional : LicenseKind.hobby;
        final String key = valid ? details.getKey() : null;
        return new License() {
            @NotNull
            @Override
            public LicenseKind getType() {
                return kind;
            }

            @Nullable
            @Override
            public String getKey() {
                return key;
            }
        };
    }

    /** The check that a repository being loaded may be opened with the licence in force. */
    @NotNull
    public RetryPolicy createRetryPolicy(@NotNull AppContext.UsageTracker usageTracker, @NotNull UiContext uiContext) {
        final HobbyLicenseValidator validator = HobbyLicenseValidator.create(
            this,
            paths.getCacheDir().resolve("hobby-certificates"),
            BuildInfo2.getInstance(),
            usageTracker.getStats(),
            new ProxyConnectionFactory(proxySettings.get(), uiContext),
            uiContext);
        return validator::update;
    }

    @NotNull
    public ProjectSettings getTitleSuffix() {
        return titleSettings.getTitleSuffix();
    }
}
