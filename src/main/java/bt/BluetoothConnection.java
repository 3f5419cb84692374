/*
 * Keeps at most one link, using two daemon threads. ConnectThread opens the RFCOMM socket and
 * hands it to connected, which starts ConnectedThread to read and write. The synchronized methods
 * guard state and both thread fields, while matcher and the reply buffer are guarded by the
 * buffer's own lock, which the reader thread and write share. The failure and loss callbacks check
 * that the caller is still the current thread, so a cancelled thread cannot reset a newer link.
 * Results reach the caller as handler messages.
 */
package bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * RFCOMM link to an ABLE printer for AbleBluetoothService. States: 0 none, 2 connecting,
 * 3 connected. Messages to the handler: 1 state (arg1), 2 reply read (obj byte[]; with a matcher
 * the bytes collected until it matched, otherwise each read), 3 bytes written (obj byte[]),
 * 4 connected (device name under "ap1300"), 5 toast ("toast"), 11 connection lost.
 */
public class BluetoothConnection {
	public static final String TAG = "BluetoothConnection";
	/**
	 * Standard Serial Port Profile UUID.
	 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

	public final Context context;
	public final Handler handler;
	public final BluetoothAdapter adapter;
	/**
	 * Holds 0, 2 or 3; it is read without the lock in places, so it is volatile.
	 */
	public volatile int state = 0;
	public ConnectThread connectThread;
	public ConnectedThread connectedThread;
	/**
	 * Null means each read is passed on as it arrives; it is set by each write and cleared once a
	 * reply matches.
	 */
	public volatile ReplyMatcher matcher;
	public final ByteArrayOutputStream reply = new ByteArrayOutputStream();

	/**
	 * Decides whether the bytes collected since the last write are the complete reply.
	 */
	public interface ReplyMatcher {
		boolean matches(byte[] reply);
	}

	public BluetoothConnection(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		this.adapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return state;
	}

	public final synchronized void setState(int newState) {
		state = newState;
		handler.obtainMessage(1, newState, -1).sendToTarget();
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		// Any earlier attempt or link is cancelled first, so only one is ever live.
		cancelThreads();
		connectThread = new ConnectThread(device, secure);
		connectThread.start();
		setState(2);
	}

	/**
	 * Drops the link and any connect attempt.
	 */
	public synchronized void reset() {
		cancelThreads();
		setState(0);
	}

	public synchronized void cancelThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}

	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		// Runs on the connect thread, which is finishing. It is only dropped and not cancelled,
		// since cancel would close the socket being handed on.
		connectThread = null;
		connectedThread = new ConnectedThread(socket);
		connectedThread.start();
		Message msg = handler.obtainMessage(4);
		Bundle bundle = new Bundle();
		String name;
		try {
			name = device.getName();
		} catch (SecurityException e) {
			// Without Bluetooth permission the name cannot be read, so the address is sent
			// instead.
			name = device.getAddress();
		}
		bundle.putString("ap1300", name);
		msg.setData(bundle);
		handler.sendMessage(msg);
		setState(3);
	}

	/**
	 * The matcher is set before writing so a quick reply is tested against it. Nothing is
	 * written unless connected.
	 */
	public void write(byte[] bytes, ReplyMatcher responseMatcher) {
		ConnectedThread thread;
		synchronized (this) {
			if (state != 3) {
				return;
			}
			// The thread is taken under the lock but written to outside it, so a slow write does
			// not hold up state changes.
			thread = connectedThread;
		}
		synchronized (reply) {
			matcher = responseMatcher;
			// Bytes left from an earlier reply are dropped, so the matcher only sees what follows
			// this write.
			reply.reset();
		}
		thread.write(bytes);
	}

	public final void received(byte[] buffer, int count) {
		byte[] answer;
		synchronized (reply) {
			if (matcher == null) {
				// Copied because the reader reuses its buffer on the next read.
				answer = new byte[count];
				System.arraycopy(buffer, 0, answer, 0, count);
			} else {
				reply.write(buffer, 0, count);
				// The matcher always gets everything so far: reads of 3 and then 5 bytes give it
				// 3, then 8 bytes.
				byte[] collected = reply.toByteArray();
				if (!matcher.matches(collected)) {
					return;
				}
				// After a match, later reads pass through one by one until the next write sets a
				// matcher.
				matcher = null;
				reply.reset();
				answer = collected;
			}
		}
		handler.obtainMessage(2, answer.length, -1, answer).sendToTarget();
	}

	public final void connectionFailed(ConnectThread thread) {
		synchronized (this) {
			// A failure from a thread already replaced or cancelled is ignored.
			if (connectThread != thread) {
				return;
			}
			connectThread = null;
			setState(0);
		}
		Message msg = handler.obtainMessage(5);
		Bundle bundle = new Bundle();
		bundle.putString("toast", "Unable to connect device");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	public final void connectionLost(ConnectedThread thread) {
		synchronized (this) {
			if (connectedThread != thread) {
				return;
			}
			connectedThread = null;
			setState(0);
		}
		handler.obtainMessage(11).sendToTarget();
	}

	public class ConnectThread extends Thread {
		public final BluetoothDevice device;
		public final boolean secure;
		public volatile boolean running = true;
		public volatile BluetoothSocket socket;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			this.device = device;
			this.secure = secure;
			setName("AbleConnectThread");
			setDaemon(true);
		}

		public void cancel() {
			running = false;
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					Log.e(TAG, "close() of connect socket failed", e);
				}
			}
		}

		@Override
		public void run() {
			try {
				if (adapter != null) {
					// Discovery is stopped first because it slows a connection attempt.
					adapter.cancelDiscovery();
				}
				socket = secure
						? device.createRfcommSocketToServiceRecord(SPP_UUID)
						: device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				socket.connect();
			} catch (IOException | SecurityException e) {
				Log.e(TAG, "connect failed: " + e.getMessage());
				cancel();
				connectionFailed(this);
				return;
			}
			synchronized (BluetoothConnection.this) {
				// If cancel came while connect was blocking, running is false or a newer thread is
				// current, so the new socket is closed instead of used.
				if (!running || connectThread != this) {
					cancel();
					return;
				}
				connected(socket, device);
			}
		}
	}

	public class ConnectedThread extends Thread {
		public final BluetoothSocket socket;
		public InputStream input;
		public OutputStream output;
		public volatile boolean running = true;

		public ConnectedThread(BluetoothSocket socket) {
			this.socket = socket;
			try {
				input = socket.getInputStream();
				output = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "socket streams not available", e);
			}
			setName("AbleConnectedThread");
			setDaemon(true);
		}

		public void cancel() {
			running = false;
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connected socket failed", e);
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			while (running) {
				try {
					// Streams the constructor could not get count as a lost link.
					if (input == null) {
						throw new IOException("no input stream");
					}
					int count = input.read(buffer);
					if (count < 0) {
						throw new IOException("end of stream");
					}
					if (count > 0) {
						received(buffer, count);
					}
				} catch (IOException e) {
					// A read that fails after cancel is expected, since the socket was closed, and
					// is not reported.
					if (running) {
						Log.w(TAG, "connection lost: " + e.getMessage());
						cancel();
						connectionLost(this);
					}
					return;
				}
			}
		}

		public void write(byte[] bytes) {
			try {
				output.write(bytes);
				output.flush();
				// Message 3 is posted only after a successful flush; a failed write is only logged
				// and does not end the link.
				handler.obtainMessage(3, -1, -1, bytes).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
			}
		}
	}
}
