/*
 * Performs an HTTP request for a SocketReader. onConnect builds the address from url, opens the
 * connection, sends GET, or POST with body, reads the response code and opens the input stream.
 * The result, 2 for success or 3 for any failure, becomes mode under the shared lock. If a close
 * was requested in the meantime, the streams are closed and mode falls back to state instead.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTask extends SocketReader implements Runnable {
	private HttpConnection connection;
	public byte method;
	public byte[] body;

	/**
	 * Content length of the response, or -1 when there is no connection.
	 */
	public final int available() {
		if (this.connection != null) {
			return (int) connection.getLength();
		}
		return -1;
	}

	public final boolean isReady() {
		return true;
	}

	public HttpTask() {
		RecordCache.newStringArray(8);
		RecordCache.newStringArray(8);
	}

	public final void closeStreams() {
		super.closeStreams();

		try {
			if (this.connection == null) {
				return;
			}
			this.connection.close();

			this.connection = null;
		} catch (IOException e) {
		}
	}

	public final void onConnect() {
		byte status = 2;

		try {
          String address = RecordCache.toJavaString(url, 0, RecordCache.stringLength(url.data));
			StringBuffer buffer = new StringBuffer();
            if (RecordCache.indexOfBytes(url.data, (new CString("http://")).data, 0) == -1 && RecordCache.indexOfBytes(url.data, (new CString("https://")).data, 0) == -1) {
				buffer.append("http://");
			}

			buffer.append(address);
			if (super.timeout != -1) {
				buffer.append(super.timeout);
			}

			// The connection is opened for reading and writing.
			this.connection = (HttpConnection)Connector.open(buffer.toString(), Connector.READ_WRITE, true);
			if (this.method == 0) {
				this.connection.setRequestMethod("GET");
			}

			if (this.method == 1) {
				this.connection.setRequestMethod("POST");
			}

			if (this.method == 1) {
				super.output = this.connection.openDataOutputStream();
				super.output.write(this.body);
			}

			// Reading the response code sends the request before the input stream is opened.
			this.connection.getResponseCode();
			this.input = this.connection.openDataInputStream();
		} catch (Throwable e) {
			status = 3;
		}

		RecordCache.enterLock();
		if (!super.closing) {
			this.mode = status;
			RecordCache.exitLock();
		} else {
			RecordCache.exitLock();
			this.closeStreams();
			RecordCache.enterLock();
			this.mode = super.state;
			super.closing = false;
			RecordCache.exitLock();
		}
	}
}
