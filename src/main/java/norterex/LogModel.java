package norterex;

public class LogModel {
}
