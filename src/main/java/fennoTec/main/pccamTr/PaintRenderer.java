/*
 * Measures one monospace character when built and draws every run on a grid of that cell size, so
 * column n always starts n widths from the left.
 */
package fennoTec.main.pccamTr;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Draws runs of characters in a monospace Paint with the palettes of BaseTextRenderer: the
 * background of the run, the cursor cell, then the text in foreground colour 7.
 */
class PaintRenderer extends BaseTextRenderer {
	private final Paint mTextPaint = new Paint();
	private final int mCharWidth;
	private final int mCharHeight;
	private final int mCharDescent;

	public PaintRenderer(float fontSize, int foreColor, int backColor) {
		super(foreColor, backColor);
		mTextPaint.setTypeface(Typeface.MONOSPACE);
		mTextPaint.setAntiAlias(true);
		mTextPaint.setTextSize(fontSize);
		// At least one pixel each, so that a screen can always be sized from them.
		mCharWidth = Math.max(1, (int) Math.ceil(mTextPaint.measureText("X")));
		mCharHeight = Math.max(1, (int) Math.ceil(mTextPaint.getFontSpacing()));
		// The baseline sits this far above the row's bottom, so descenders stay inside the row.
		mCharDescent = (int) Math.ceil(mTextPaint.descent());
	}

	public int getCharacterWidth() {
		return mCharWidth;
	}

	public int getCharacterHeight() {
		return mCharHeight;
	}

	/** y is the bottom of the row; lineOffset and cursor count in characters. */
	public void drawTextRun(Canvas canvas, float x, float y, int lineOffset, char[] text,
			int index, int count, boolean selectionMode, int cursor, int backColor) {
		float left = x + lineOffset * mCharWidth;
		// backColor indexes the background palette; the whole run is filled first so that old text
		// is covered.
		mTextPaint.setColor(mBackPaint[backColor]);
		canvas.drawRect(left, y - mCharHeight, left + count * mCharWidth, y, mTextPaint);
		// A cursor outside the run, such as -1, is not drawn.
		if (cursor >= 0 && cursor < count) {
			mTextPaint.setColor(mCursorPaint);
			float cursorLeft = left + cursor * mCharWidth;
			canvas.drawRect(cursorLeft, y - mCharHeight, cursorLeft + mCharWidth, y, mTextPaint);
		}
		// The text is drawn last, over the background and the cursor cell.
		mTextPaint.setColor(mForePaint[7]);
		canvas.drawText(text, index, count, left, y - mCharDescent, mTextPaint);
	}
}
