package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;

/**
 * A theme is dark when its table background is darker than its text, as the start reads it to prefer GTK's dark variant.
 */
class ThemeSchemeTest {

    @Test
    void aLightTableIsNoDarkScheme() {
        // The first argument is the background: white behind black text is light, and the reverse
        // is dark.
        final Color white = new Color(255, 255, 255);
        final Color black = new Color(0, 0, 0);
        assertFalse(GcState.isDarkScheme(white, black));
        assertTrue(GcState.isDarkScheme(black, white));
    }
}
