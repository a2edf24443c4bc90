/*
 * Names the places a ref label can go relative to a row's message, each with a string label.
 * fromLabel maps a label back and falls back to BEFORE_MESSAGE for any unknown string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public enum MessagePosition
{
    BEFORE_MESSAGE ("beforeMessage"),
    AFTER_MESSAGE ("afterMessage" ),
    IN_FRONT_OF_AUTHOR ("inFrontOfAuthor" );

    public static MessagePosition fromLabel( final @NotNull String label )
    {
        for( MessagePosition position : values() )
        {
            if( position.label.equals( label ) )
            {
                return position;
            }
        }

        return BEFORE_MESSAGE;
    }

    MessagePosition( final String label )
    {
        this.label = label;
    }

    public final String label;
}
