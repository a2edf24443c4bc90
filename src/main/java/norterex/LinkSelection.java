package norterex;

public interface LinkSelection {
  boolean isSelected(Linkable obj);

  void setSelected(Linkable obj, boolean b);

  static LinkSelection createDefault() {
    return new NoLinkSelection();
  }
}
