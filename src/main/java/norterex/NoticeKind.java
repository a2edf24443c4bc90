package norterex;

/**
 * How important a notice in the notification area is.
 */
public interface NoticeKind {
}
