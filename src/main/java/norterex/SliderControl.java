package norterex;

public interface SliderControl extends ControlHolder2 {
  void setRange(long min, long max);

  void setBounds(long f, long t);
}
