package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a compare window needs from its environment: the settings of its text views and the resolver of the
 * common parents of the compared revisions.
 */
public interface CompareContext extends EditorContext {
    @NotNull
    TextSettings getTextSettings();

    @NotNull
    ParentResolver getParentResolver();
}
