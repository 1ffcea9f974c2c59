package edu.renmefen.jlib.ui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Copies what a child process writes to this program's standard error, each line prefixed with the
 * process's name.
 */
public class ProcessReport {

	/**
	 * Starts two non-daemon threads copying the process's output and error streams; each ends when
	 * its stream closes, so the program lives at least as long as the process writes.
	 * @param name The prefix of every copied line.
	 * @param process The child process.
	 */
	public static void report(String name, Process process) {
		copy(name, process.getInputStream());
		copy(name, process.getErrorStream());
	}

	private static void copy(final String name, final InputStream in) {
		Thread copier = new Thread(name + " report") {
			public void run() {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
					for (String line = reader.readLine(); line != null; line = reader.readLine()) {
						System.err.println(name + ": " + line);
					}
				} catch (IOException io) {
					System.err.println(name + ": " + io);
				}
			}
		};
		copier.setDaemon(false);
		copier.start();
	}
}
