package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The words a hosting platform uses for its pull requests, for texts of dialogs and actions.
 */
public final class Provider {
    /** When no hosting platform is known. */
    public static final Provider NONE = new Provider("None", "pull request", "pull requests", "Pull Request", "Pull Requests", "PR", "Reject");
    /** Generic words of a platform that is not known in detail. */
    public static final Provider DEFAULT = new Provider("Hosting Provider", "pull request", "pull requests", "Pull Request", "Pull Requests", "PR", "Reject");

    private final String name;
    private final String requestTerm;
    private final String itemsName;
    private final String title;
    private final String pluralName;
    private final String label;
    private final String actionLabel;

    /**
     * @param name        the platform, e.g. "GitLab"
     * @param requestTerm a pull request in running text, e.g. "merge request"
     * @param itemsName   pull requests in running text, e.g. "merge requests"
     * @param title       a pull request in titles, e.g. "Merge Request"
     * @param pluralName  pull requests in titles, e.g. "Merge Requests"
     * @param label       short label, e.g. "Mr"
     * @param actionLabel the action that declines a pull request, e.g. "Reject"
     */
    public Provider(@NotNull String name, @NotNull String requestTerm, @NotNull String itemsName, @NotNull String title,
                    @NotNull String pluralName, @NotNull String label, @NotNull String actionLabel) {
        this.name = name;
        this.requestTerm = requestTerm;
        this.itemsName = itemsName;
        this.title = title;
        this.pluralName = pluralName;
        this.label = label;
        this.actionLabel = actionLabel;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getRequestTerm() {
        return requestTerm;
    }

    /** A pull request in running text, e.g. "merge request". */
    @NotNull
    public String getItemName() {
        return requestTerm;
    }

    @NotNull
    public String getTerm() {
        return requestTerm;
    }

    @NotNull
    public String getItemsName() {
        return itemsName;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /** What texts point the user to for details, e.g. "Merge Request". */
    @NotNull
    public String getHelpUrl() {
        return title;
    }

    @NotNull
    public String getRequestTitle() {
        return title;
    }

    @NotNull
    public String getPluralName() {
        return pluralName;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    /** The short label that marks the provider's items in badges, e.g. "Mr". */
    @NotNull
    public String getIcon() {
        return label;
    }

    /** The text of the link that leads to the pull requests, e.g. "Merge Requests". */
    @NotNull
    public String getLinkText() {
        return pluralName;
    }

    /** The link to the pull requests category of the log. */
    @NotNull
    public String getLinkUrl() {
        return "review-prs://";
    }

    @NotNull
    public String getActionLabel() {
        return actionLabel;
    }

    @Override
    public String toString() {
        return name;
    }
}
