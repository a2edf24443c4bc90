/*
 * Two signature kinds; any non-null value makes the ref drawers treat a ref as a tag.
 */
package norterex;

public enum SignatureType {
  plain, signed
}
