package norterex;

// An input component of a settings page or dialog whose value can be checked by an EditorValidator.
public abstract class Editor {
    // moves the keyboard focus to the editor; false if it can't take the focus
    public abstract boolean setFocus();
}
