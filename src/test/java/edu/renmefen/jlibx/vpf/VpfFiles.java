package edu.renmefen.jlibx.vpf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Writes small VPF table files for the tests and captures what programs print. */
public final class VpfFiles {

	/**
	 * Writes file, making its folders: the header length, the byte order character, ';' and header
	 * (the rest of the header text), then the values in that byte order: Integer, Short, Float,
	 * Double and Long as numbers, Byte as one byte, String as its characters.
	 */
	public static File write(File file, char order, String header, Object... values) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(1 << 16).order(order == 'L' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
		String text = order + ";" + header;
		b.putInt(text.length()).put(text.getBytes(StandardCharsets.ISO_8859_1));
		for (Object v : values) {
			if (v instanceof Integer) {
				b.putInt((Integer)v);
			} else if (v instanceof Short) {
				b.putShort((Short)v);
			} else if (v instanceof Float) {
				b.putFloat((Float)v);
			} else if (v instanceof Double) {
				b.putDouble((Double)v);
			} else if (v instanceof Long) {
				b.putLong((Long)v);
			} else if (v instanceof Byte) {
				b.put((Byte)v);
			} else {
				b.put(((String)v).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.copyOf(b.array(), b.position()));
		return file;
	}

	/** Code that may throw. */
	public interface Code {
		/** Runs it. */
		void run() throws Exception;
	}

	/** Runs the code and gives what it printed to System.err. */
	public static String err(Code code) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(out, true));
		try {
			code.run();
		} finally {
			System.setErr(old);
		}
		return out.toString();
	}
}
