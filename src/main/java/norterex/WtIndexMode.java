/*
 * Log working tree and Index modes; setMode persists only permanent versus the other two.
 */
package norterex;

public enum WtIndexMode
{
  permanent,

  temporary,

  ondemand
}
