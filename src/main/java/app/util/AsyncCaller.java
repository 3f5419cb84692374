/*
 * Runs a Task off the main thread with Android's AsyncTask and passes its outcome to a Callback on
 * the main thread. doInBackground wraps either the returned value or any thrown exception in a
 * Result. onPostExecute then calls onSuccess or onFailure depending on whether that Result holds
 * an error. An exception thrown by the callback itself is logged and not rethrown.
 */
package app.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import app.bluetooth.BluetoothService.BluetoothException;
import instrument.protocol.InstrumentException;

/**
 * Performs a given task asynchronously and calls the callback upon completion.
 */
public abstract class AsyncCaller {
	public static String tag = "APAT>" + AsyncCaller.class.getSimpleName();
	public interface Task {
		Object call() throws BluetoothException, IOException,
				ParserConfigurationException, SAXException, InstrumentException;
	}

	public interface Callback {
		void onSuccess(Object data);
		void onFailure(Exception e);
		void onProgress(String progress);
	}

	public static void execute2(final Task task, final Callback callback) {

		new AsyncTask<Void, String, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// A null return still gives a success Result, because isSuccess only checks
					// that error is null.
					return new Result(task.call());
				} catch (Exception e) {
					return new Result(e);
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				// With a null callback the result is simply dropped.
				if (callback != null) {
					if (result.isSuccess()) {
						try {
							callback.onSuccess(result.getData());
						} catch (Exception e) {
							Log.e(LogTag.getLogTag(), "Failure in the CallAsync.gotData()", e);
						}
					} else {
						try {
							callback.onFailure(result.getError());
						} catch (Exception e) {
							Log.e(LogTag.getLogTag(), "Failure in the CallAsync.callFailed()", e);
						}
					}
				}
			}

			@Override
			protected void onProgressUpdate(String... pr) {
				callback.onProgress(pr[0]);
			}
		}.execute();
	}

	/**
	 * Holds the task's return value or the exception it threw; each constructor sets one field and
	 * leaves the other null.
	 */
	public static class Result {
		public Object data;
		public Exception error;

		public Result(Exception error) {
			this.error = error;
		}

		public Exception getError() {
			return error;
		}

		public Result(Object data) {
			this.data = data;
		}

		public Object getData() {
			return data;
		}

		public boolean isSuccess() {
			return error == null;
		}
	}
}
