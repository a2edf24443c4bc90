package norterex;

public class SaveStashDialog {
}
