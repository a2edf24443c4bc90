package norterex;

public enum FileStatus2 {
  unclear, clean, modified;
}
