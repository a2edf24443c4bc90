/*
 * Control with a long-valued range and a settable from-to bounds pair.
 */
package norterex;

public interface SliderControl extends ControlProvider {
  void setRange(long min, long max);

  void setBounds(long f, long t);
}
