package norterex;

interface RefName {
    String getName();
}
