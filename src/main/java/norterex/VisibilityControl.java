package norterex;

public interface VisibilityControl extends ControlHolder2 {
  void setVisible(boolean b);
}
