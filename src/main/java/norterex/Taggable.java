package norterex;

/**
 * An activity that refers to a code location.
 */
public interface Taggable {
    CodeLocation getPayload();
}
