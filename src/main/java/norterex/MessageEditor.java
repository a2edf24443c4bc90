package norterex;

public class MessageEditor {
}
