package norterex;

public enum FilterSet {
}
