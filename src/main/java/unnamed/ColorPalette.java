/*
 * Fixed series colours (blue, red, green and magenta), indexed from zero.
 */
package unnamed;

import java.awt.Color;

public interface ColorPalette
{
    public static final Color[] colors =
    {
        Color.BLUE,
        Color.RED,
        new Color(0, 204, 0),
        Color.MAGENTA
    };
}
