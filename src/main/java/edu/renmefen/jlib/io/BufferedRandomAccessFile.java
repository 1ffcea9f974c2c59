package edu.renmefen.jlib.io;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads through a buffer, so that reading a byte at a time does not cost a
 * system call each. The inherited readers (readFully, readByte, readBoolean, readUnsignedByte,
 * skipBytes...) all go through read and seek below. Meant for reading only.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private final byte[] buffer = new byte[8192];
	/** File offset of buffer[0]. */
	private long bufferStart;
	/** Number of valid bytes in buffer. */
	private int bufferLength;
	/** File offset of the next byte to read. */
	private long position;

	/**
	 * Opens the file as RandomAccessFile does.
	 * @param path The file's path.
	 * @param mode The access mode, e.g. "r".
	 * @throws FileNotFoundException If the file cannot be opened.
	 */
	public BufferedRandomAccessFile(String path, String mode) throws FileNotFoundException {
		super(path, mode);
	}

	/** Moves the position of the next read; the buffer is kept for when the position falls in it. */
	public void seek(long pos) throws IOException {
		if (pos < 0) {
			throw new IOException("Negative seek offset: " + pos);
		}
		position = pos;
	}

	/** @return The offset of the next byte to read. */
	public long getFilePointer() {
		return position;
	}

	/** @return The next byte, 0 to 255, or -1 at the end of the file. */
	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return buffer[(int)(position++ - bufferStart)] & 0xff;
	}

	/** Reads up to b.length bytes; see read(byte[], int, int). */
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}

	/**
	 * Reads up to len bytes into b from off.
	 * @return The number of bytes read, or -1 at the end of the file.
	 */
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (len >= buffer.length && !buffered()) {
			super.seek(position);
			int n = super.read(b, off, len);
			if (n > 0) {
				position += n;
			}
			return n;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, (int)(bufferStart + bufferLength - position));
		System.arraycopy(buffer, (int)(position - bufferStart), b, off, n);
		position += n;
		return n;
	}

	/** Whether the byte at the position is in the buffer. */
	private boolean buffered() {
		return position >= bufferStart && position < bufferStart + bufferLength;
	}

	/** Loads the buffer from the position unless it holds that byte; false at the end of the file. */
	private boolean fill() throws IOException {
		if (buffered()) {
			return true;
		}
		super.seek(position);
		bufferStart = position;
		bufferLength = Math.max(super.read(buffer, 0, buffer.length), 0);
		return bufferLength > 0;
	}
}
