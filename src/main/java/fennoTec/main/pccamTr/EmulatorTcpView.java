/*
 * Gives TcpTerm's terminal a view class of its own, while all screen, drawing and key handling
 * stay EmulatorView's.
 */
package fennoTec.main.pccamTr;

import android.content.Context;
import android.util.AttributeSet;

/** The terminal view of the TCP link: an EmulatorView under the name TcpTerm uses. */
public class EmulatorTcpView extends EmulatorView {
	public EmulatorTcpView(Context context) {
		super(context);
	}

	public EmulatorTcpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
