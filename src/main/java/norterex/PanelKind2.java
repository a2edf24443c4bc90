package norterex;

public enum PanelKind2 {
    standard, log, wt
}
