package norterex;

/**
 * The words GitHub uses for its pull requests.
 */
public final class Format {
    public static final Provider GITHUB = new Provider("GitHub", "pull request", "pull requests", "Pull Request", "Pull Requests", "PR", "Close");
    public static final Provider PROVIDER = GITHUB;
    public static final Provider GITHUB_PLATFORM = GITHUB;
    /** For pull requests whose platform is not known. */
    public static final Provider DEFAULT = Provider.DEFAULT;

    private Format() {
    }
}
