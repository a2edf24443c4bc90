/*
 * Constant command ids for the Index Editor's view layouts, each naming which of HEAD, index and
 * working tree are shown; the class cannot be instantiated.
 */
package norterex;

/**
 * The ids of the commands of the Index Editor.
 */
public final class IndexEditorCommands {
    public static final String VIEW_ALL = "indexEditor.viewAll";
    public static final String VIEW_HEAD_AND_INDEX = "indexEditor.viewHeadAndIndex";
    public static final String VIEW_INDEX_AND_WORKING_TREE = "indexEditor.viewIndexAndWorkingTree";
    public static final String VIEW_HEAD_AND_WORKING_TREE_ABOVE_INDEX = "indexEditor.viewHeadAndWorkingTreeAboveIndex";

    private IndexEditorCommands() {
    }
}
