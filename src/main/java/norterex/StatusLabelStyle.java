package norterex;

/**
 * Label style of status lines: *emphasized* parts are shown in the emphasized font.
 */
enum StatusLabelStyle {
    /**
     * Has a single constant, so all status lines share one style.
     */
    INSTANCE
}
