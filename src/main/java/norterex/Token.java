/*
 * Immutable pair of optional text and a boolean flag, used as the element type that the token
 * providers return.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class Token
{
    public final String text;
    public final boolean flag;

    public Token (@Nullable String text, boolean flag) {
        this.text = text;
        this.flag = flag;
      }

}
