package norterex;

public class PreferencePage {
}
