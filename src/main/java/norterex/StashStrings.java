/*
 * Static source of labels, titles, descriptions and questions for the stash actions. Some texts go
 * through Translations.translate, while others are returned as fixed English text. The button
 * labels switch to short forms when OsUtil.useCompactLabels returns true. Several getters reuse
 * the title getters, so changing a title changes every label built on it.
 */
package norterex;

public class StashStrings
{

    public static String getStashAllAction()
    {
        return Translations.translate( "Stash All" );
    }

    public static String getStashSelectionAction()
    {
        return Translations.translate( "Stash Selection" );
    }

    /**
     * Same text as the save title.
     */
    public static String getStashButtonLabel()
    {
        return getSaveStashTitle();
    }

    public static String getStashDescription()
    {
        return "Stash current local changes.";
    }

    /**
     * Translates the title text; callers of getApplyStashTitle directly get it untranslated.
     */
    public static String getApplyStashAction()
    {
        return Translations.translate( getApplyStashTitle() );
    }

    /**
     * Returns the short "Apply" with compact labels, otherwise the full title.
     */
    public static String getApplyButtonLabel()
    {
        return OsUtil.useCompactLabels() ? "Apply" : getApplyStashTitle();
    }

    public static String getApplyDescription()
    {
        return "Reapply local changes from a stash.";
    }

    public static String getDropStashAction()
    {
        return Translations.translate( getDropStashTitle() );
    }

    public static String getDropButtonLabel()
    {
        // Returns the short "Drop" with compact labels, otherwise the full title.
        return OsUtil.useCompactLabels() ? "Drop" : getDropStashTitle();
    }

    public static String getDropDescription()
    {
        return "Drop one or more stashes from the repository.";
    }

    public static String getSaveStashTitle()
    {
        return "Save Stash";
    }

    public static String getApplyStashTitle()
    {
        return "Apply Stash";
    }

    public static String getApplyLabel()
    {
        return "Apply";
    }

    public static String getApplyAndDropLabel()
    {
        return "Apply & Drop";
    }

    public static String getDropStashTitle()
    {
        return "Drop Stash";
    }

    /**
     * A count above 1 is named in the text; for example, 3 gives "Do you want to drop the selected
     * 3 stashes?". A count of 1, 0 or less gives the singular question.
     */
    public static String getDropQuestion( int count )
    {
        if ( count > 1 ) {
            return "Do you want to drop the selected " + count + " stashes?";
        }
        return "Do you want to drop the selected stash?";
    }

    public static String getDropDetail()
    {
        return "The stashed changes will be lost.";
    }

    /**
     * Plural title only for counts above 1, matching getDropQuestion.
     */
    public static String getDropTitle( int count )
    {
        if ( count > 1 ) {
            return "Drop Stashes";
        }
        return "Drop Stash";
    }

    public static String getRenameStashAction()
    {
        return Translations.translate( "Rename Stash" );
    }

    public static String getSaveLabel()
    {
        return getSaveStashTitle();
    }

    public static String getSaveStashLabel()
    {
        return getSaveStashTitle();
    }

    public static String getSaveSelectedLabel()
    {
        return "Save Stash of Selected Files";
    }

    public static String getDropLabel()
    {
        return "Drop";
    }

    public static String getRenameLabel()
    {
        return "Rename";
    }

}
