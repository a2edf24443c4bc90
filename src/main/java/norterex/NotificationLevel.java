/*
 * Declares the levels INFO, WARNING and ERROR as a NoticeKind.
 */
package norterex;

public enum NotificationLevel implements NoticeKind {
    INFO, WARNING, ERROR
}
