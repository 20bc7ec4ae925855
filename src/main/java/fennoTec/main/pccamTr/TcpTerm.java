/*
 * Runs a TCP client link to a configured server and copies every byte it receives into a terminal
 * view. onStart or onStart1 take the address from mtcpip_number and mtcpip_port and start a
 * receive thread. That thread connects, reports state to mHandlerTCP as message 1 (arg1 1
 * connected, 2 or 3 closed), forwards data as message 3 and then loops on reads. LAN_data_out
 * writes to the same socket, while the tcpclose methods, onPause and myTask2 close it and clear
 * the shared socket, thread and server_link fields. onStart1 also starts the mTCPIPLINK poll,
 * which reconnects a limited number of times.
 */
package fennoTec.main.pccamTr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TcpTerm extends BlueTerm  {
	//	LAN WIFI TCP/IP
	public boolean server_finish = true;
	public String serverIP = "0.0.0.0";
	public int serverPort = 3000;
	public int SENDTime = 5;
	private  int onStart1_count = 0;
    Timer close_timer;
  	 Thread LAN_ClientThread;	
	   private final Handler mHandlerTCP;
	
	   private  InputStream in;
	   private  BufferedReader br;
	   private boolean RUN = false;
	 private EmulatorTcpView mEmulatorTcpView;
	 private EmulatorView mEmulatorView;
	 
	 public boolean server_link;
		private OutputStream LAN_out;
		private static final int TIME_OUT = 500 ;
		private Context Context;
		Socket LAN_client_socket;
		 private TermKeyTcpListener mKeyTcpListener;
		
		 private BlueTerm mBlueTerm;
		
		/**
		 * Only creates the receive thread; nothing connects until onStart or onStart1 starts it.
		 */
		public TcpTerm(Handler handler,
				EmulatorTcpView emulatorTcpView) {
			
			mHandlerTCP = handler;
			mEmulatorTcpView = emulatorTcpView;
			
			  LAN_ClientThread = new Thread(new LAN_deskTopClient());
			  
		}
		public void ontest() {
		String message = "park1"+"\r\n";
		mEmulatorTcpView.write(message.getBytes(),message.length());

		  }
		@Override
		public void onStart() {
			 serverIP = mtcpip_number;
			 serverPort = Integer.parseInt(mtcpip_port);
			 // A new thread is built only after a close method has cleared the field; a Thread can
			 // be started once, so calling again while a started thread is still held throws
			 // IllegalThreadStateException.
			 if(LAN_ClientThread == null){
				 LAN_ClientThread = new  Thread(new LAN_deskTopClient());
			}
			 LAN_ClientThread.start();
		}
		public void onStart1() {
			// Queues the first connection check in 2 s, which drives the reconnect loop in
			// mTCPIPLINK.
			mTCPIPLINK.sendEmptyMessageDelayed(0, 2000);
			 serverIP = mtcpip_number;
			 serverPort = Integer.parseInt(mtcpip_port);
			 if(LAN_ClientThread == null){
				 LAN_ClientThread = new  Thread(new LAN_deskTopClient());
			}
			 LAN_ClientThread.start();
		}
		
		public void displayclear_Tcp() {
		mEmulatorTcpView.mKnownSize = true;
		mEmulatorTcpView.mWidth = 0;
		mEmulatorTcpView.mHeight = 0;
        mEmulatorTcpView.updateSize();
	}
	
		/**
		 * 현재 시각을 "yyyy-MM-dd HH:mm:ss" 형식으로 돌려준다.
		 */
		String TCPIPnewtime() {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.KOREA);
			return formatter.format(System.currentTimeMillis());
		}
		
	public void tcpclose() { 
	try{
	// Cancels pending checks first so the poll cannot start a reconnect while the link is being
	// taken down.
	mTCPIPLINK.removeMessages(0);
	Log.e(BlueTerm.LOG_TAG, "parkTCPIP= tcpclose"); 
	if (LAN_client_socket != null  && LAN_client_socket.isConnected()) 
	{
		
		Log.e(BlueTerm.LOG_TAG, "parkTCPIP= tcpclose_1"); 
		// Farewell line: the marker, the phone name, the TCPIPnewtime timestamp and End,
		// comma-separated and ended by CR LF.
		String outdata =
"&ST&," + BlueTerm.phonname + "," + TCPIPnewtime() + ","  + "End"+"\r\n";
		Log.e(BlueTerm.LOG_TAG, "parkTCPIP= tcpclose_2"); 
		 LAN_data_out( outdata.getBytes());
	}
	try{
		Thread.sleep(300);
		}catch(Exception e){}
	
	if (LAN_client_socket != null) {
	// A socket that is not connected or already shut down refuses these; it is closed anyway.
	try {
	LAN_client_socket.shutdownInput();
	LAN_client_socket.shutdownOutput();
	} catch (IOException e) {}
	LAN_client_socket.close();
	LAN_client_socket.isClosed();
	}
	LAN_client_socket = null;
	LAN_ClientThread = null;  
	server_link = false; 
	// arg1 3 reports a close done here or by myTask2; the receive-thread paths send 2 instead.
	mHandlerTCP.obtainMessage(1, 3, -1).sendToTarget();
			
		    } catch (IOException e) {
			}
		}
	public void tcpclose1() {
			try {
				// Only a socket still reporting connected is shut down and reported; the menu
				// reset below is posted on every call.
				if (LAN_client_socket != null  && LAN_client_socket.isConnected()) {
				LAN_client_socket.shutdownInput();
				LAN_client_socket.shutdownOutput();
				LAN_client_socket.close();
				LAN_client_socket = null;
				LAN_ClientThread = null; 
				server_link = false; 
				mHandlerTCP.obtainMessage(1, 2, -1).sendToTarget();
				}
				// The menu item is changed on the main thread, which mHandlerTCP runs on.
				mHandlerTCP.post(new Runnable() { public void run() {
				BlueTerm.mMenuItemTCPConnect
				.setIcon(android.R.drawable.ic_menu_search);
				BlueTerm.mMenuItemTCPConnect.setTitle(R.string.tcpipconnect);
				}});
			
			} catch (IOException e) {
			}
		}
	public void tcpclose2() { 
			// The receive thread's failure path: closes the socket and drops the references.
			try {
				// Closes even an unconnected socket, the state a failed connect leaves it in,
				// which tcpclose1's connected test would skip.
				if (LAN_client_socket != null) LAN_client_socket.close();
			} catch (IOException e) {}
			LAN_client_socket = null;
			LAN_ClientThread = null; 
			server_link = false; 
	        mHandlerTCP.obtainMessage(1, 2, -1).sendToTarget();
			mHandlerTCP.post(new Runnable() { public void run() {
			BlueTerm.mMenuItemTCPConnect
			.setIcon(android.R.drawable.ic_menu_search);
			BlueTerm.mMenuItemTCPConnect.setTitle(R.string.tcpipconnect);
			}});
	}
		@Override
		public void onPause() { 
			Log.e(BlueTerm.LOG_TAG, "parkTCPIP= ON PAUSE"); 
				try {
					// Sends no farewell line and no message here. The receive thread's blocked
					// read then fails, and tcpclose2 reports the close.
					if (LAN_client_socket != null  && LAN_client_socket.isConnected()) {
					LAN_client_socket.shutdownInput();
					LAN_client_socket.shutdownOutput();
					LAN_client_socket.isClosed();
					LAN_client_socket.close();	
					LAN_client_socket = null;
					LAN_ClientThread = null;
					server_link = false; 
					}
				} catch (IOException e){  
				}
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			mTCPIPLINK.removeMessages(0);
		    tcpclose();
		}
		
	public void LAN_data_out(byte[] message) {
			Log.e(BlueTerm.LOG_TAG, "parkTCPIP= LAN_data_out"); 
		try {
			// Writes only while a socket is held. Any failure, including a LAN_out not yet set, is
			// caught, clears server_link and drops the data.
			if(LAN_client_socket!=null && LAN_client_socket.isConnected()  ){
			LAN_out.write(message);
			LAN_out.flush();
			}
		} catch (Exception e) {
	        server_link = false;
		} 
	}
		public void LAN_data_out(byte[] message, int size) {
			try {
				if(LAN_client_socket!=null && LAN_client_socket.isConnected()   ){
					LAN_out.write(message, 0,size);
				LAN_out.flush();
				}
			} catch (Exception e) {
		        server_link = false;
			}
		}
	/**
	 * Receive thread: connects, then copies each read into the terminal view until the server
	 * closes the link (end of stream) or the socket stops reporting connected.
	 */
	public class LAN_deskTopClient extends Thread {
		byte w[] = new byte[1024];
		int size;
		byte byte1;
		StringBuffer bms = new StringBuffer();
		
			
			@Override
			public void run() {
				try {
					LAN_client_socket =new Socket();
					LAN_client_socket.setReceiveBufferSize(1024);
					LAN_client_socket.setSendBufferSize(1024);
					LAN_client_socket.setSoLinger(true, 500);
					// 15 × 60 × 1000 = 900000 ms, so a read with no data for 15 minutes throws
					// SocketTimeoutException, which ends the link through tcpclose2.
					LAN_client_socket.setSoTimeout(15*60*1000);
                    SocketAddress sock_addr = new InetSocketAddress(serverIP,serverPort); 
					// Connect waits at most TIME_OUT, 500 ms; a timeout or refusal throws into the
					// catch below.
					LAN_client_socket.connect(sock_addr,TIME_OUT);
								
					br = new BufferedReader(new InputStreamReader(
							LAN_client_socket.getInputStream(),"EUC_KR"));
					in =LAN_client_socket.getInputStream();
					LAN_out = LAN_client_socket.getOutputStream();
				
							if(LAN_client_socket!=null && LAN_client_socket.isConnected()) {
							mHandlerTCP.obtainMessage(1, 1, -1).sendToTarget();
							mHandlerTCP.post(new Runnable() { public void run() {
                            BlueTerm.mMenuItemTCPConnect.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
					
                            BlueTerm.mMenuItemTCPConnect.setTitle(R.string.tcpipdisconnect);	}});	}
							
				Thread.sleep(1000);			 	
					// isConnected stays true after a close, so the loop ends through read
					// returning -1 at end of stream or throwing once the socket is closed
					// elsewhere.
					while (LAN_client_socket!=null &&  LAN_client_socket.isConnected()) {
						 
						 server_link = true;
						size = in.read(w);
						if (size < 0) break;
						if (size > 0) {
							try{
							// Copies exactly the bytes read into a new array, because w is
							// overwritten by the next read while the message may still be queued.
							byte[] bytebuff = new byte[size];
							for(int i=0;i<size;i++){
								bytebuff[i] = w[i];
							
							     } writeMessage(bytebuff);  
							}catch(Exception e){}
							
						} 
					}
					tcpclose1();
				} catch (Exception e) {
					tcpclose2();
					server_link = false;
					return;
				} finally{
					// Runs after every exit. After a normal end tcpclose1 runs twice; after an
					// exception it follows tcpclose2 and finds the socket already null.
					tcpclose1();
				} 
			}
		}
			private void writeMessage(byte[] message) {
				    mEmulatorTcpView.write(message, message.length);

					// Share the sent message back to the UI Activity
					mHandlerTCP.obtainMessage(
							3, message.length, -1, message)
							.sendToTarget();
				}

class myTask2 extends TimerTask {
		public void run() {
			try {
				LAN_client_socket.shutdownInput();
				LAN_client_socket.shutdownOutput();
				LAN_client_socket.close();
				LAN_client_socket.isClosed();
				LAN_client_socket = null;
				LAN_ClientThread = null; 
				server_link = false; 
				mHandlerTCP.obtainMessage(1, 3, -1).sendToTarget();
				close_timer.cancel();
				
			} catch (IOException e){  
			}
		}
	}
private final Handler mTCPIPLINK = new Handler() {

    	@SuppressLint("HandlerLeak")

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		
		case 0: // 연결 확인

			// No socket or not connected: try a reconnect in 2 s; connected: check again in 1 s.
			if (LAN_client_socket==null  || LAN_client_socket.isConnected() == false) {
				mTCPIPLINK.sendEmptyMessageDelayed(1,2000);
			
			}else{
				mTCPIPLINK.sendEmptyMessageDelayed(0,1000);
			}
	
			break; 
		case 1: // 재접속 시도
			
			// onStart1_count is never reset, so counts 1, 2 and 3 call onStart1 and the fourth
			// stops polling, giving at most three reconnects per object. Each failed try queues a
			// check 2 s later, which queues the next try 2 s after that.
			onStart1_count++;
			if (onStart1_count >= 4) {
				mTCPIPLINK.removeMessages(0);
			} else {
			onStart1();
			}
			
			break;
		}
	}
    };  

}
