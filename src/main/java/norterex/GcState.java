package norterex;

public class GcState {
}
