package norterex;

class NoLinkSelection implements LinkSelection {
  public boolean isSelected(Linkable obj) {
    return false;
  }

  public void setSelected(Linkable obj, boolean b) {
  }
}
