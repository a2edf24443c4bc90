package norterex;

/**
 * The context menu side of the log window that its loading tasks report to.
 */
interface LogContextMenu extends StatSink, LogStateFactory {
}
