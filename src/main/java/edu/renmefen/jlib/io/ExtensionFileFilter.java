package edu.renmefen.jlib.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with one of the given extensions.
 */
public class ExtensionFileFilter extends FileFilter {
	private String[] extensions;
	private String description;

	/**
	 * @param extensions The extensions accepted, without the dot ("mov"); case does not matter.
	 * @param description The text the chooser shows for this filter.
	 */
	public ExtensionFileFilter(String[] extensions, String description) {
		this.extensions = extensions;
		this.description = description;
	}

	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (String extension : extensions) {
			if (name.endsWith("." + extension.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
