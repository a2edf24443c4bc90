package norterex;

public final class MessageTemplates {
}
