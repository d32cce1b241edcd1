/*
 * Polls an input stream on its own loop, one byte at a time, into a 1024-byte buffer, sharing
 * mode, state and bufferLength with other threads under the RecordCache lock. run repeats until
 * the active midlet finishes. Mode 1 triggers onConnect, reads happen only when canRead sees mode
 * 2 and state 2, and the end of the stream sets mode to 0 or 3 once the buffer is empty.
 * changeState closes the streams and copies a success or failure code into state and then mode.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SocketReader implements Runnable
{
	public int lastByte;
	public Thread thread;
	public CString url;
	public DataInputStream input;
	public DataOutputStream output;
	public boolean running;
	public boolean paused;
	public int timeout;
	public byte state;
	public byte mode;

	public boolean closing;
	public int bytesRead;
	public int bufferLength;

	public byte[] readBuffer;

	public SocketReader()
	{
		this.readBuffer = new byte[1024];
		this.timeout = -1;
		this.state = 0;
		this.mode = 0;
		this.lastByte = -1;
		this.url = new CString((char)0);
	}

	public void onConnect()	{ }

	public int available() {
		return -1;
	}

	public boolean isReady() {
		return false;
	}

	// -------------------------------------------------------------------- //
	// State
	// -------------------------------------------------------------------- //
	public final void changeState(boolean failed) {

		RecordCache.enterLock();

		// In mode 1 the streams stay open, and the reader is only marked closing with the new
		// state.
		if(this.mode == 1)
		{
			this.closing = true;

			this.state = (byte)(failed ? 3 : 0);

			RecordCache.exitLock();

			return;
		}
		else
		{
			RecordCache.exitLock();
		}

		this.closeStreams();

		byte stateCode = (byte)(failed ? 3 : 0);

		RecordCache.enterLock();
		this.state = stateCode;
		RecordCache.exitLock();

		// mode takes the value just written to state, so after a close both read 0 on success or 3
		// on failure.
		stateCode = this.state;

		RecordCache.enterLock();
		this.mode = stateCode;
		RecordCache.exitLock();
	}

	public void run()
	{
		while(!Compression.activeMidlet.finished)	{

			RecordCache.enterLock();
			byte currentMode = this.mode;
			RecordCache.exitLock();

			if(currentMode == 1)
			{
				this.onConnect();
			}

			if(this.running && this.canRead())
			{
				RecordCache.enterLock();
				int buffered = this.bufferLength;
				RecordCache.exitLock();

				// No read happens while the buffer is full, and bytesRead counts only bytes
				// actually returned by the stream.
				if(buffered < 1024) {

					boolean failed = false;
					int readValue;

					try
					{
						if((readValue = this.input.read()) != -1)
						{
							++this.bytesRead;
						}
					}
					catch(Throwable e)
					{
						failed = true;
						readValue = -1;
					}

					if(readValue < 0)
					{
						if(this.running)
						{
							boolean pending = false;

							if(this.running)
							{
								RecordCache.enterLock();
								pending = this.bufferLength > 0;
								RecordCache.exitLock();
							}

							// the end of the stream is only handled once the buffer is drained
							if(!pending)
							{
								RecordCache.enterLock();
								currentMode = this.mode;
								RecordCache.exitLock();

								if(currentMode != 1)
								{
									// The end counts as complete (mode 0) only without a read
									// error, when isReady holds and available reports no size or
									// exactly bytesRead. Otherwise mode is 3, and since isReady is
									// false in this class, mode 3 results unless a subclass
									// overrides it.
									if(!failed && this.isReady() && (this.available() <= 0 || this.available() == this.bytesRead))
									{
										RecordCache.enterLock();
										this.mode = 0;
										RecordCache.exitLock();
									}
									else
									{
										RecordCache.enterLock();
										this.mode = 3;
										RecordCache.exitLock();
									}
								}
							}
						}
						else
						{
							this.changeState(true);
						}
					}

					// lastByte holds -1 after end of stream or a failed read, so only real bytes
					// are buffered.
					this.lastByte = readValue;

					if(this.running)
					{
						if(this.lastByte != -1)
						{
							byte value = (byte)this.lastByte;

							RecordCache.enterLock();
							this.readBuffer[this.bufferLength++] = value;
							RecordCache.exitLock();
						}
					}
					else
					{
						RecordCache.enterLock();
						this.paused = false;
						RecordCache.exitLock();
					}
				}
			}

			// While data can still be read the loop repeats at once, and otherwise it waits 250 ms
			// before polling again.
			if(this.running ? this.canRead() : false)
			{
				continue;
			}

			try {
				Thread.currentThread();
				Thread.sleep(250L);
			} catch (InterruptedException e) {}

		}

	}

	// -------------------------------------------------------------------- //
	// Streams
	// -------------------------------------------------------------------- //
	public void closeStreams()	{

		try
		{
			// Each stream is closed in its own try, so a failure closing input does not stop
			// output from being closed.
			if(this.input != null)
			{
				this.input.close();

				this.input = null;
			}
		}
		catch(Throwable e)	{ }

		try
		{
			if(this.output == null)
			{
				return;
			}

			this.output.close();

			this.output = null;
		}
		catch(Throwable e)	{}
	}

	public final boolean canRead() {

		RecordCache.enterLock();

		// paused keeps a reader that is no longer running readable until run clears paused.
		boolean readable = this.mode == 2 && this.state == 2 && (this.running || this.paused);

		RecordCache.exitLock();

		return readable;
	}
}
