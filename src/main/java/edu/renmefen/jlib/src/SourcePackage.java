package edu.renmefen.jlib.src;

/**
 * The package of generated classes.
 */
public class SourcePackage {

	private final String name;

	/**
	 * @param name The package name, e.g. "gen.dnc"; empty for the default package.
	 */
	public SourcePackage(String name) {
		this.name = name;
	}

	/** @return The package name. */
	public String getName() {
		return name;
	}
}
