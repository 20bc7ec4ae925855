/*
 * Holds one char array per row, so a scroll moves row references rather than characters, plus a
 * wrap flag per row that getTranscriptText uses to rejoin lines. The colour arguments of Screen
 * are accepted and ignored.
 */
package fennoTec.main.pccamTr;

import java.util.Arrays;

/**
 * Character screen of EmulatorView: rows of characters, each with a flag telling that it wraps
 * onto the next row. Colours are taken and not kept, as the renderer draws one palette pair.
 */
class TranscriptScreen implements Screen {
	private char[][] mData = new char[0][0];
	private boolean[] mWrapped = new boolean[0];

	public void resize(int mRows, int mColumns, int TermWidth, int TermHeight) {
		mData = new char[mRows][mColumns];
		mWrapped = new boolean[mRows];
		// Rows start as spaces, which getTranscriptText trims from unwrapped rows.
		blockSet(0, 0, mColumns, mRows, ' ', 7, 0);
	}

	public void blockSet(int sx, int sy, int w, int h, int val, int foreColor, int backColor) {
		for (int y = sy; y < sy + h; y++) {
			Arrays.fill(mData[y], sx, sx + w, (char) val);
		}
	}

	public void blockCopy(int sx, int sy, int w, int h, int dx, int dy) {
		// Rows are copied from the far end first when moving down, so no source row is
		// overwritten before it is read.
		for (int i = 0; i < h; i++) {
			// Example: sy 0, dy 1, h 3 copies rows 2, 1, 0 in that order.
			int y = dy > sy ? h - 1 - i : i;
			System.arraycopy(mData[sy + y], sx, mData[dy + y], dx, w);
		}
	}

	public void set(int column, int line, byte b, int foreColor, int backColor) {
		mData[line][column] = (char) (b & 0xFF);
	}

	/** Moves rows topMargin+1 to bottomMargin-1 up by one and clears the bottom one. */
	public void scroll(int topMargin, int bottomMargin, int foreColor, int backColor) {
		// Example: margins 0 and 24 move rows 1 to 23 up to 0 to 22; the old row 0 array is
		// blanked and reused as row 23.
		char[] top = mData[topMargin];
		System.arraycopy(mData, topMargin + 1, mData, topMargin, bottomMargin - topMargin - 1);
		System.arraycopy(mWrapped, topMargin + 1, mWrapped, topMargin, bottomMargin - topMargin - 1);
		Arrays.fill(top, ' ');
		mData[bottomMargin - 1] = top;
		mWrapped[bottomMargin - 1] = false;
	}

	public void setLineWrap(int mRows) {
		mWrapped[mRows] = true;
	}

	char[] getLine(int row) {
		return mData[row];
	}

	/** The rows shown, a wrapped row joined to the next, without trailing blanks. */
	public String getTranscriptText() {
		StringBuilder text = new StringBuilder();
		for (int y = 0; y < mData.length; y++) {
			String line = new String(mData[y]);
			// A wrapped row is full, so it is kept whole and joined to the next without a line
			// break.
			text.append(mWrapped[y] ? line : line.replaceAll(" +$", "") + "\n");
		}
		// Empty rows at the bottom would leave trailing breaks, which are cut here.
		return text.toString().replaceAll("\n+$", "");
	}
}
