package edu.renmefen.jlib.src;

/**
 * A field of a generated class.
 */
public class SourceMember extends SourceElement {

	private final Object type;

	/**
	 * @param type The field's type: a Class or a SourceClass.
	 * @param name The field's name.
	 */
	public SourceMember(Object type, String name) {
		super(name);
		this.type = type;
	}

	/** @return The field's type as given. */
	public Object getType() {
		return type;
	}

	/** @return The field's declaration with its javadoc. */
	public String toString() {
		return javadoc(tag("@see", see)) + modifiersSource() + typeName(type) + " " + name + ";\n";
	}
}
