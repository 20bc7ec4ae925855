/*
 * Writes raw text into BlueTerm's terminal views and compares getTranscriptText, covering line
 * endings, wrapping and scrolling at a shrunk size, backspace, and TcpTerm's clear.
 */
package fennoTec.main.pccamTr;

import static org.junit.Assert.assertEquals;

import android.os.Handler;

import org.junit.Test;

public class TerminalTest extends AppTest {

	private static void write(EmulatorView view, String text) {
		// Passes the char count as the byte count, which holds only because the texts here are
		// ASCII.
		view.write(text.getBytes(), text.length());
	}

	private EmulatorView ctdTerminal() {
		return (EmulatorView) startBlueTerm().findViewById(R.id.emulatorView);
	}

	@Test
	public void textShowsInCtdTerminal() {
		EmulatorView view = ctdTerminal();
		write(view, "S>DS\r\nSBE 19\r\n");
		assertEquals("S>DS\nSBE 19", view.getTranscriptText());
	}

	@Test
	public void longLineWrapsAndFullScreenScrolls() {
		EmulatorView view = ctdTerminal();
		view.mWidth = 4 * view.mRenderer.getCharacterWidth();
		view.mHeight = 2 * view.mRenderer.getCharacterHeight();
		view.updateSize();
		write(view, "abcdef");
		assertEquals("abcdef", view.getTranscriptText());
		write(view, "\r\nxy");
		// At 4 columns by 2 rows, abcdef wraps into abcd and ef yet reads back as one line. The
		// new line then scrolls abcd off the top.
		assertEquals("ef\nxy", view.getTranscriptText());
	}

	@Test
	public void backspaceMovesBack() {
		EmulatorView view = ctdTerminal();
		write(view, "\babc\b\bX");
		assertEquals("aXc", view.getTranscriptText());
	}

	@Test
	public void displayclearEmptiesTcpTerminal() {
		EmulatorTcpView view = (EmulatorTcpView) startBlueTerm().findViewById(R.id.emulatorTcpView);
		write(view, "park1\r\n");
		new TcpTerm(new Handler(), view).displayclear_Tcp();
		assertEquals("", view.getTranscriptText());
	}
}
