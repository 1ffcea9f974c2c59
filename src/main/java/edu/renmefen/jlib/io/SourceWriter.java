package edu.renmefen.jlib.io;

import edu.renmefen.jlib.src.SourceClass;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Writes a generated class to its source file under a root folder, in the folder of its package.
 */
public class SourceWriter {

	private final Writer out;

	private SourceWriter(Writer out) {
		this.out = out;
	}

	/**
	 * Opens rootDir/&lt;package path&gt;/&lt;Name&gt;.java for the class, creating the folders; nothing
	 * is written until writeClass.
	 * @param clazz The class to write.
	 * @param rootDir The root of the source tree.
	 * @return The writer of that file.
	 * @throws IOException If the folder or the file cannot be created.
	 */
	public static SourceWriter getWriter(SourceClass clazz, File rootDir) throws IOException {
		File dir = new File(rootDir, clazz.getPackage().getName().replace('.', File.separatorChar));
		Files.createDirectories(dir.toPath());
		return new SourceWriter(Files.newBufferedWriter(new File(dir, clazz.getName() + ".java").toPath()));
	}

	/**
	 * Writes the source of the class as it is now.
	 * @param clazz The class.
	 * @throws IOException If writing fails.
	 */
	public void writeClass(SourceClass clazz) throws IOException {
		out.write(clazz.toString());
	}

	/**
	 * Closes the file.
	 * @throws IOException If closing fails.
	 */
	public void close() throws IOException {
		out.close();
	}
}
