/*
 * Opaque handle returned by TransformHelper.beginShift and given back to endShift.
 */
package norterex;

public interface TransformToken {
}
