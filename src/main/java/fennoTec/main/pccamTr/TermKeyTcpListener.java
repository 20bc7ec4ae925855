/*
 * Turns key presses into bytes for TcpTerm; keyBytes is also used by BlueTerm's CTD terminal, so
 * both links send the same bytes for a key.
 */
package fennoTec.main.pccamTr;

import android.view.KeyEvent;
import android.view.View;

/** Sends the keys typed in the TCP terminal to the server through TcpTerm. */
public class TermKeyTcpListener implements View.OnKeyListener {
	private final TcpTerm mTcpTerm;

	public TermKeyTcpListener(TcpTerm tcpTerm) {
		mTcpTerm = tcpTerm;
	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		byte[] key = keyBytes(keyCode, event);
		if (key == null) {
			return false;
		}
		mTcpTerm.LAN_data_out(key, key.length);
		return true;
	}

	/** The bytes a key press sends: CR for Enter, the character for a printable key, else null. */
	static byte[] keyBytes(int keyCode, KeyEvent event) {
		// Only key down counts, so a press is sent once and not again on release.
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return null;
		}
		int c = keyCode == KeyEvent.KEYCODE_ENTER ? '\r' : event.getUnicodeChar();
		return c == 0 ? null : String.valueOf((char) c).getBytes();
	}
}
