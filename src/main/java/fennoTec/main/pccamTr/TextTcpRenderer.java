/*
 * Declares the same character-cell rendering methods as TextRenderer under a separate type.
 */
package fennoTec.main.pccamTr;

import android.graphics.Canvas;

interface TextTcpRenderer {
	int getCharacterWidth();

	int getCharacterHeight();

	void drawTextRun(Canvas canvas, float x, float y, int lineOffset,
			char[] text, int index, int count, boolean selectionMode,
			int cursor, int backColor);
}
