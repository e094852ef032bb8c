/*
 * Holds a colour together with a separate alpha value, both public.
 */
package welvovex.widgets;

class ColourAlpha {
    public ColourAlpha(int colour, int alpha)
    {
        this.colour = colour;
        this.alpha = alpha;
    }
    public int colour;
    public int alpha;
}
