/*
 * A checked exception that carries only a message and no cause.
 */
package norterex;

public class EnvParseException extends Exception {
    public EnvParseException(String message) {
        super(message);
    }
}
