/*
 * Declares the notice kinds INFO, WARNING and ERROR.
 */
package norterex;

public enum NoticeSeverity implements NoticeKind {
    INFO, WARNING, ERROR
}
