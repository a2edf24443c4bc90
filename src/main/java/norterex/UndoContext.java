package norterex;

/**
 * The view that undoable operations are started from and that their undo returns to.
 */
public class UndoContext {
}
