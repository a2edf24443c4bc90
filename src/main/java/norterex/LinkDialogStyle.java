package norterex;

/** How a {@link LinkDialog} shows its link button. */
public enum LinkDialogStyle {
    DEFAULT
}
