/*
 * Bound Android service that passes commands from client Messengers to a BluetoothConnection and
 * passes connection events and received data back to those clients. Clients register through
 * IncomingHandler, then ask it to connect, send hex, raw bytes or text, disconnect or report
 * state. The connection reports back through `handler`, which shows toasts, updates the
 * application's selected device and fans messages out to every registered client. When
 * printerModel is 666, connecting starts a short exchange driven by readState in
 * processIncomingData. Clients are told they are connected only at the end of that exchange, and
 * later reads are turned into status text.
 */
package bt;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class AbleBluetoothService extends Service {
	public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
	/**
	 * Reply Messengers of registered clients. Every broadcast loop walks this list backwards, so
	 * removing a client whose send failed does not skip the next one.
	 */
	public ArrayList clients = new ArrayList<>();
	public int mode = 0;
	public int printerModel = 606;
	public final Messenger messenger = new Messenger(new IncomingHandler());

	public String deviceAddress = "";
	public BluetoothDevice device;
	public BluetoothConnection connection;

	/**
	 * Step of the post-connect exchange: 1 waits for the first reply, 98 waits for one more read,
	 * 2 and 3 belong to the configuration step, 99 decodes status. Any value other than 1, 98, 2
	 * or 3 is treated as status.
	 */
	public int readState = 0;
	
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // connection state changed
				Log.i("AbleBluetoothService",
						"MESSAGE_STATE_CHANGE: " + msg.arg1);
				switch (msg.arg1) {
				case 3: // connected
					notifyClientsConnected();
					// Set after clients are notified, so for model 666 the first reply read is
					// handled by the readState 1 branch.
					readState = 1;
					if (printerModel == 666) {
						// Accepts a reply only once it has at least two bytes, since the readState
						// 1 branch reads readBuf[1].
						sendHex("1D4903", new ResponseMatcher() {
							@Override
							public boolean matches(byte[] readBuf) {
								return readBuf.length >= 2;
							}
						});
					}
					break;
				case 2: // connecting
					Toast.makeText(getApplicationContext(), "Connecting...",
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
				case 0:
					((BluetoothPrinterApplication) (getApplication()))
							.clearDevice();
					break;
				}
				break;
			case 3: // data written
				byte[] writeBuf = (byte[]) msg.obj;
				new String(writeBuf);
				break;
			case 2: // data read
				byte[] readBuf = (byte[]) msg.obj;
				if (printerModel == 666) {
					// Any exception from the state machine, such as a buffer shorter than it
					// indexes, is only printed and readState is left as it was.
					try {processIncomingData(readBuf);} 
					catch (Exception e) {e.printStackTrace();}
				} else {
					String readMessage = new String(readBuf);
					for (int i = clients.size() - 1; i >= 0; i--) {
						try {
							((Messenger) clients.get(i)).send(Message.obtain(
									null, 3,
									readMessage));
						} catch (RemoteException e) {
							clients.remove(i);
						}
					}
				}
				break;
			case 4: // device name
				// Reads the key "ap1300" from the message bundle; if it is absent the toast shows
				// "Connected to null".
				deviceAddress = msg.getData().getString(
						"ap1300");
				Toast.makeText(
						getApplicationContext(),
						"Connected to "
								+ AbleBluetoothService.this.deviceAddress,
						Toast.LENGTH_SHORT).show();
				break;
			case 5: // toast
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("toast"),
						Toast.LENGTH_SHORT).show();
				break;
			case 11: // connection lost
				Toast.makeText(getApplicationContext(), "Connection Lost.",
						Toast.LENGTH_SHORT).show();
		        ((BluetoothPrinterApplication)(getApplication())).clearDevice();
				broadcastState();
				break;
			}
		}
	};

	/**
	 * Each pair of characters becomes one byte, high nibble first: "A5" gives (10 << 4) + 5 =
	 * 0xA5. A string of odd length throws StringIndexOutOfBoundsException at its last character.
	 */
	public static byte[] hexStringToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[(i / 2)] = ((byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
					.digit(s.charAt(i + 1), 16)));
		}
		return data;
	}

	public final void processIncomingData(byte[] readBuf) {
		if (readState == 1) {
			// The byte is masked with 0xFF so it compares unsigned: 0x90 gives 144, which is at
			// least 0x83 (131). A zero second byte then moves to 98 to wait for another read.
			if ((readBuf[0] & 0xFF) >= 0x83) {
				if ((readBuf[1] & 0xFF) == 0) {
					readState = 98;
				} else {
					final int MAX_SIZE = 2;
					readState = MAX_SIZE;
					sendHex("1D4917", null);
				}
			} else {
				// Below the threshold the configuration step is skipped and clients are told they
				// are connected straight away.
				readState = 99;
				notifyClientsConnected();
			}
		} else if (readState == 98) {
			Log.d("ABLE", "dropping a byte");
			final int MAX_SIZE = 2;
			readState = MAX_SIZE;
			sendHex("1D4917", null);
		} else if (readState == 2) {
			Log.d("ABLE", String.format("before or, readBuf[0] = %02x", readBuf[0]));
			// Sets bit 0x40 in the reply byte, so 0x05 becomes 0x45, which is then appended as two
			// hex digits to the command.
			readBuf[0] = (byte) (readBuf[0] | ((byte) 0x40));
			Log.d("ABLE", String.format("after or, readBuf[0] = %02x", readBuf[0]));
			readState = 3;
			sendHex(String.format("1B5817%02x", readBuf[0]), null);
			// State 3 lasts only for the sendHex call just above, so the empty state 3 branch only
			// runs if a read arrives while that call is in progress.
			readState = 99;
			notifyClientsConnected();
		} else if (readState == 3) {
		} else {
			// Flags are appended in bit order and bit 0x10 is not checked. For example 0x84 yields
			// "BUFFER EMPTY, OK".
			String readMessage = "";

			if ((readBuf[0] & 0x1) == 1) {
				readMessage = readMessage + "HEAD UP, ";
			}
			if ((readBuf[0] & 0x2) == 2) {
				readMessage = readMessage + "MECHANISM RUNNING, ";
			}
			if ((readBuf[0] & 0x4) == 4) {
				readMessage = readMessage + "BUFFER EMPTY, ";
			}
			if ((readBuf[0] & 0x8) == 8) {
				readMessage = readMessage + "PAPER OUT, ";
			}
			if ((readBuf[0] & 0x20) == 32) {
				readMessage = readMessage + "SPOOLING, ";
			}
			if ((readBuf[0] & 0x40) == 64) {
				readMessage = readMessage + "ERROR!!";
			}
			if ((readBuf[0] & 0x80) == 128) {
				readMessage = readMessage + "OK";
			}
			for (int i = clients.size() - 1; i >= 0; i--) {
				try {
					((Messenger) clients.get(i)).send(Message.obtain(null,
							3, readMessage));
				} catch (RemoteException e) {
					clients.remove(i);
				}
			}
		}
	}

	/**
	 * Sends what 10 with arg1 -1 and arg2 set to the connection state, or 0 when there is no
	 * connection yet.
	 */
	public final void broadcastState() {
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				if (connection != null) {
					((Messenger) clients.get(i)).send(Message.obtain(null,
							10,
							-1, connection.getState()));
				} else {
					((Messenger) clients.get(i)).send(Message.obtain(null,
							10, -1, 0));
				}
			} catch (RemoteException e) {
				clients.remove(i);
			}
		}
	}

	public class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // register client
				clients.add(msg.replyTo);
				break;
			case 2: // unregister client
				// Removes the client by equals on the reply Messenger. An unknown Messenger leaves
				// the list unchanged.
				clients.remove(msg.replyTo);
				break;
			case 3: // set mode
				mode = msg.arg1;
				break;
			case 4: // send hex string
				sendHex((String) msg.obj, null);
				break;
			case 5: // send raw bytes
				sendBytes((byte[]) msg.obj, null);
				break;
			case 6: // print text
				sendText((String) msg.obj, null);

				break;
			case 11: // connect
				String deviceAddress = (String) msg.obj;
				// A connect message carries the printer model in arg1, the secure flag in arg2 (1
				// means secure) and the address in obj.
				printerModel = msg.arg1;
				connect(msg.arg2, deviceAddress);
				break;
			case 9: // disconnect
				disconnect();
				break;
			case 10: // get state
				broadcastState();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	public interface ResponseMatcher extends BluetoothConnection.ReplyMatcher {
		boolean matches(byte[] r);
	}

	@Override
	public void onCreate() {
	}

	@Override
	public IBinder onBind(Intent chkIntent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (connection != null)
			connection.reset();
	}

	/**
	 * The device is resolved at once through the application. The old connection is reset and a
	 * new one started 300 ms later on `handler`, so a send made before then still sees the old
	 * connection.
	 */
	public final void connect(int secure, String address) {
		final boolean should_be_secure = (secure == 1);

		((BluetoothPrinterApplication) (getApplication()))
				.selectDevice(address);
		device = ((BluetoothPrinterApplication) (getApplication()))
				.getDevice();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (connection != null)
					connection.reset();
				connection = new BluetoothConnection(AbleBluetoothService.this, handler);
				connection.connect(device, should_be_secure);
			}}, 300);
	}

	public void disconnect() {
		if (connection != null)
			connection.reset();
		notifyClientsDisconnected();
	}

	public final void notifyClientsConnected() {
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				((Messenger) clients.get(i)).send(Message.obtain(null,
						7));
			} catch (RemoteException e) {
				clients.remove(i);
			}
		}
	}

	/**
	 * Unlike the other broadcasts, a failed send here does not remove the client.
	 */
	public final void notifyClientsDisconnected() {
		for (int i = clients.size() - 1; i >= 0; i--) {
			try {
				((Messenger) clients.get(i)).send(Message.obtain(null,
						8));
			} catch (RemoteException e) {
			}
		}
	}
	
	public final void sendBytes(byte[] bytes, ResponseMatcher matcher) {
		// State 3 is the connected state, matching the handler's "connected" case.
		if (connection == null || connection.getState() != 3) {
			Toast.makeText(this, "Not connected!", Toast.LENGTH_SHORT).show();
		} else {
			connection.write(bytes, matcher);
		}
	}

	public final void sendHex(String data, ResponseMatcher matcher) {
		// Unlike sendBytes and sendText, a hex send with no connection is dropped without a toast,
		// and an empty string sends nothing.
		if (connection != null && connection.getState() == 3) {
			if (data.length() > 0) {
				byte[] send = hexStringToBytes(data);
				connection.write(send, matcher);
			}
		}
	}

	public final void sendText(String data, ResponseMatcher matcher) {
		if (connection == null || connection.getState() != 3) {
			Toast.makeText(this, "Not connected!", Toast.LENGTH_SHORT).show();
		} else {
			if (data.length() > 0) {
				try {
					// Encodes as windows-1252, and characters that encoding cannot hold are
					// replaced by String.getBytes.
					byte[] send = data.getBytes("windows-1252");
					connection.write(send, matcher);
				} catch (UnsupportedEncodingException e) {
					String mess = "error in encoding charset - " + e.getMessage();
					Toast.makeText(this, mess, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}
}
