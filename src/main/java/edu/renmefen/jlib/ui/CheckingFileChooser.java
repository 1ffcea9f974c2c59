package edu.renmefen.jlib.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A save dialog that completes the file's extension and asks before replacing a file.
 */
public class CheckingFileChooser {

	/**
	 * Shows the chooser's save dialog until the user picks a file that is new or that they agree to
	 * replace. A name that ends in none of the extensions gets the first one added.
	 * @param parent The dialog's parent.
	 * @param chooser The chooser to show, already set up (folder, filter).
	 * @param extensions The extensions, with the dot (".mov"); the first is the one added.
	 * @param approveOption The chooser's answer that means the user approved (JFileChooser.APPROVE_OPTION).
	 * @return The file to save to, or null if the user cancelled.
	 */
	public static File showSaveDialog(Component parent, JFileChooser chooser, String[] extensions, int approveOption) {
		while (chooser.showSaveDialog(parent) == approveOption) {
			File file = chooser.getSelectedFile();
			if (!hasExtension(file, extensions)) {
				file = new File(file.getPath() + extensions[0]);
			}
			if (!file.exists() || JOptionPane.showConfirmDialog(parent, "The file " + file + " exists. Replace it?",
					"Replace File", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				return file;
			}
		}
		return null;
	}

	private static boolean hasExtension(File file, String[] extensions) {
		String name = file.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith(extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
