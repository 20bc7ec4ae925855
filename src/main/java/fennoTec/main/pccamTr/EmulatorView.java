/*
 * Keeps a TranscriptScreen and a cursor, turns written bytes into characters on it, and draws each
 * row through the renderer with the cursor cell marked. The grid starts at 24 by 80. It is rebuilt
 * and cleared when the view first gets a size, so anything written before layout is gone
 * afterwards.
 */
package fennoTec.main.pccamTr;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * Terminal view: shows the bytes written to it on a character screen. write may be called from
 * any thread; the screen is guarded and the view redraws through postInvalidate. Keys reach the
 * listener set with setOnKeyListener, as the view takes focus.
 */
public class EmulatorView extends View {
	/** True once the view's size is known; updateSize then sizes the screen. */
	public boolean mKnownSize;
	/** Size in pixels the screen is made for; 0 takes the view's own size. */
	public int mWidth;
	public int mHeight;

	/**
	 * White text on black, at a size of 12 scaled by the display density.
	 */
	final TextRenderer mRenderer;
	private final TranscriptScreen mScreen = new TranscriptScreen();
	private int mRows;
	private int mColumns;
	private int mCursorRow;
	private int mCursorColumn;

	public EmulatorView(Context context) {
		this(context, null);
	}

	public EmulatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRenderer = new PaintRenderer(12 * context.getResources().getDisplayMetrics().density,
				0xFFFFFFFF, 0xFF000000);
		setFocusable(true);
		setFocusableInTouchMode(true);
		resize(24, 80);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mKnownSize = true;
		mWidth = w;
		mHeight = h;
		updateSize();
	}

	/** Makes the screen as many rows and columns as mWidth and mHeight hold, and clears it. */
	public void updateSize() {
		if (!mKnownSize) {
			return;
		}
		// A zero size falls back to the view's current size.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = getWidth();
			mHeight = getHeight();
		}
		// Example: 480 pixels high with 20 pixel rows gives 24 rows; the max keeps one row and one
		// column for a view smaller than a character.
		resize(Math.max(1, mHeight / mRenderer.getCharacterHeight()),
				Math.max(1, mWidth / mRenderer.getCharacterWidth()));
	}

	private void resize(int rows, int columns) {
		// The cursor returns to the corner, since its old place may lie outside the new grid.
		synchronized (mScreen) {
			mRows = rows;
			mColumns = columns;
			mCursorRow = 0;
			mCursorColumn = 0;
			mScreen.resize(rows, columns, mWidth, mHeight);
		}
		postInvalidate();
	}

	/** Printable bytes go at the cursor; CR, LF and backspace move it. */
	public void write(byte[] buffer, int length) {
		synchronized (mScreen) {
			for (int i = 0; i < length; i++) {
				// Bytes 32 to 255 except 127 are drawn; other control bytes besides CR, LF and
				// backspace are dropped.
				int b = buffer[i] & 0xFF;
				if (b == '\r') {
					mCursorColumn = 0;
				} else if (b == '\n') {
					nextRow();
				} else if (b == '\b') {
					mCursorColumn = Math.max(0, mCursorColumn - 1);
				} else if (b >= ' ' && b != 127) {
					// A character after the last column wraps the row onto the next.
					if (mCursorColumn >= mColumns) {
						mScreen.setLineWrap(mCursorRow);
						nextRow();
					}
					mScreen.set(mCursorColumn++, mCursorRow, (byte) b, 7, 0);
				}
			}
		}
		postInvalidate();
	}

	private void nextRow() {
		mCursorColumn = 0;
		// On the last row the whole screen scrolls up one, and the cursor stays on the last row.
		if (mCursorRow + 1 < mRows) {
			mCursorRow++;
		} else {
			mScreen.scroll(0, mRows, 7, 0);
		}
	}

	public String getTranscriptText() {
		synchronized (mScreen) {
			return mScreen.getTranscriptText();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int charHeight = mRenderer.getCharacterHeight();
		synchronized (mScreen) {
			for (int row = 0; row < mRows; row++) {
				// The bottom of row r is at (r + 1) times the character height; -1 hides the
				// cursor on the other rows.
				mRenderer.drawTextRun(canvas, 0, (row + 1) * charHeight, 0, mScreen.getLine(row), 0,
						mColumns, false, row == mCursorRow ? mCursorColumn : -1, 0);
			}
		}
	}
}
