/*
 * Declares a fixed-cell text renderer that reports cell width and height and draws a run of
 * characters onto a Canvas.
 */
package fennoTec.main.pccamTr;

import android.graphics.Canvas;

interface TextRenderer {
int getCharacterWidth();
int getCharacterHeight();

void drawTextRun(Canvas canvas, float x, float y, int lineOffset,
        char[] text, int index, int count, boolean selectionMode, int cursor, int backColor);
}
