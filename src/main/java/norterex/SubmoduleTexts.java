/*
 * Supplies the user-facing strings for the submodule commands and dialogs. Some pass through
 * Translations.translate, and the rest are returned as fixed English text. Several are built from
 * other getters, so shared verbs stay consistent.
 */
package norterex;

public class SubmoduleTexts {

    public static String getSubmoduleWord() {
        // The trailing space lets callers append the next word directly, as getEntriesAddedMessage
        // does.
        return "Submodule ";
    }

    /**
     * Translated at call time, unlike the title and verb getters, which return fixed text.
     */
    public static String getInitializeLabel() {
        return Translations.translate( "Initialize" );
    }

    public static String getInitializeSubmodulesLabel() {
        return Translations.translate( "Initialize Submodules" );
    }

    public static String getInitializeSubmoduleTitle() {
        return "Initialize Submodule";
    }

    public static String getInitializeVerb() {
        return "Initialize";
    }

    public static String getInitializeAndPullLabel() {
        // Builds "Initialize & Pull" from the untranslated verb.
        return getInitializeVerb() + " & Pull";
    }

    public static String getRegisterSubmoduleTitle() {
        return "Register Submodule";
    }

    public static String getAddLabel() {
        return Translations.translate( "Add" );
    }

    public static String getUnregisterSubmoduleTitle() {
        return "Unregister Submodule";
    }

    public static String getUnregisterLabel() {
        // Returns the plain verb, whereas getUnregisterButtonLabel passes the same verb through
        // translation.
        return getUnregisterVerb();
    }

    public static String getUnregisterButtonLabel() {
        return Translations.translate( getUnregisterVerb() );
    }

    public static String getUnregisterVerb() {
        return "Unregister";
    }

    public static String getAddSubmoduleTitle() {
        return "Add Submodule";
    }

    public static String getRelativePathLabel() {
        return "Relative Path";
    }

    public static String getSynchronizeSubmodulesTitle() {
        return "Synchronize Submodules";
    }

    public static String getSynchronizeLabel() {
        return Translations.translate( "Synchronize" );
    }

    public static String getResetSubmoduleTitle() {
        return "Reset Submodule";
    }

    public static String getResetVerb() {
        return "Reset";
    }

    public static String getResetLabel() {
        // Translates the reset verb; getResetVerb itself stays untranslated.
        return Translations.translate( getResetVerb() );
    }

    public static String getDeinitLabel() {
        // Reuses getDeinitVerb, so "Deinit" is the text that gets translated.
        return Translations.translate( getDeinitVerb() );
    }

    public static String getDeinitSubmoduleTitle() {
        return "Deinit Submodule";
    }

    public static String getDeinitVerb() {
        return "Deinit";
    }

    public static String getUrlLabel() {
        return "URL";
    }

    public static String getSetUrlTitle() {
        return "Set submodule URL";
    }

    public static String getCustomizeUrlHint() {
        return "You can customize the submodule's clone URL used in .git/config for your local setup.";
    }

    public static String getPullRepositoriesTitle() {
        return "Pull submodule repositories";
    }

    public static String getInitializeAllTitle() {
        return "Initialize all submodules";
    }

    public static String getEntriesAddedMessage() {
        // Yields "Submodule entries will be added to .git/config. ..." by joining getSubmoduleWord
        // with the rest of the sentence.
        return getSubmoduleWord() + "entries will be added to .git/config. You may customize the URLs afterwards or pull immediately.";
    }

    public static String getConfiguredMessage() {
        return "Submodules have been configured.";
    }

    public static String getPullHintMessage() {
        return "You may now pull individual submodules or on the root directory to clone the configured repositories.";
    }

    public static String getRegisterNestedRootTitle() {
        return "Register nested root as submodule";
    }

    public static String getSelectUrlHint() {
        return "Select the URL for the submodule to register.";
    }

    public static String getRegisterHelpText() {
        // Ends by naming the deinit verb, giving "..., use Deinit.".
        return "All relevant files will be adjusted. Afterwards you will only need to perform a commit to finish the operation. To just skip the " +
               "submodule from the working tree, use " + getDeinitVerb() + ".";
    }

    public static String getGitmodulesUrlLabel() {
        return "URL for .gitmodules";
    }

    public static String getSynchronizeAllTitle() {
        return "Synchronize all submodules";
    }

    public static String getSynchronizeSubmoduleTitle( ContextRef submodule ) {
        // Uses the display name from PathNodeFactory, e.g. "Synchronize submodule 'lib'" when that
        // name is lib.
        return "Synchronize submodule '" + PathNodeFactory.displayName( submodule ) + "'";
    }

    public static String getUpdatedEntriesMessage() {
        return "Submodule entries will be updated in .git/config. You may customize the URLs afterwards or pull immediately.";
    }

    public static String getUpdatedEntryMessage() {
        return "The submodule entry will be updated in .git/config. You may customize the URL afterwards or pull immediately.";
    }

    public static String getSynchronizeVerbLabel() {
        return "Synchronize";
    }

    public static String getPullAllRepositoriesTitle() {
        // Returns the same text as getPullRepositoriesTitle.
        return "Pull submodule repositories";
    }

    public static String getPullRepositoryTitle() {
        return "Pull submodule repository";
    }

    public static String getResetSubmoduleQuestion( ContextRef submodule ) {
        // Concatenates the ContextRef itself, so its toString supplies the name;
        // getDeinitSubmoduleQuestion uses getName instead.
        return "Do you want to reset submodule '" + submodule + "' to the commit registered in the repository?";
    }

    public static String getResetSubmodulesQuestion( int count ) {
        // For a count of 3 this gives "Do you want to reset 3 submodules to their commit
        // registered in the repository?".
        return "Do you want to reset " + count + " submodules to their commit registered in the repository?";
    }

    public static String getResetCommitHint() {
        return "The corresponding commit will be checked out, so the submodule content will match the content of the registered commit.";
    }

    public static String getDeinitSubmoduleQuestion( ContextRef submodule ) {
        // DeinitSubmoduleAction passes the submodule's path here, and the question shows that
        // value's getName.
        return "Do you want to deinit submodule '" + submodule.getName() + "'?";
    }

    public static String getDeinitHint() {
        // Names the unregister verb through its getter, so changing getUnregisterVerb changes this
        // hint as well.
        return "The submodule will be skipped from the working tree. To get rid from the (remote) repository, you have to use " +
          getUnregisterVerb() + " instead.";
    }
}
