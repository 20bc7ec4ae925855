/*
 * Holds the eight-entry ARGB foreground and background palettes for text renderers; the
 * constructor puts the chosen foreground color in slot 7 and the background color in slot 0.
 */
package fennoTec.main.pccamTr;

abstract class BaseTextRenderer implements TextRenderer {
    protected int[] mForePaint = { 0xFF000000, 0xFFFF0000, 0xFF00FF00, 0xFFFFFF00, 0xFF0000FF, 0xFFFF00FF, 0xFF00FFFF, 0xFFFFFFFF };
    protected int[] mBackPaint = { 0xFF000000, 0xFFCC0000, 0xFF00CC00, 0xFFCCCC00, 0xFF0000CC, 0xFFFF00CC, 0xFF00CCCC, 0xFFFFFFFF };
    protected static final int mCursorPaint = 0xFF808080;

    public BaseTextRenderer(int foreColor, int backColor) {
        mForePaint[7] = foreColor;
        mBackPaint[0] = backColor;
    }
}
