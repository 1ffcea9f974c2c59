package edu.renmefen.jlib.src;

import java.lang.reflect.Modifier;

/**
 * A named part of a generated class (the class itself, a field or a method) with its modifiers and
 * javadoc. Types are given as Class objects (array classes included) or as a SourceClass.
 */
public abstract class SourceElement {

	protected final String name;
	protected int modifiers;
	protected String comments;
	protected String see;

	protected SourceElement(String name) {
		this.name = name;
	}

	/** @param modifiers The java.lang.reflect.Modifier bits, e.g. Modifier.PUBLIC | Modifier.STATIC. */
	public void setModifiers(int modifiers) {
		this.modifiers = modifiers;
	}

	/** @param comments The javadoc text. */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/** @param see The target of the javadoc @see tag, e.g. "Name#getId()". */
	public void setSee(String see) {
		this.see = see;
	}

	/** @return The name. */
	public String getName() {
		return name;
	}

	/**
	 * Joins the words of a text into one identifier, each word starting with an upper case letter;
	 * any character that is not a letter or digit separates words: "lib_name" gives "LibName",
	 * "Library Attribute Table" gives "LibraryAttributeTable".
	 * @param text The text.
	 * @return The identifier.
	 */
	public static String convertToUppercaseIdentifier(String text) {
		StringBuilder sb = new StringBuilder();
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			if (!Character.isLetterOrDigit(c)) {
				wordStart = true;
			} else {
				sb.append(wordStart ? Character.toUpperCase(c) : c);
				wordStart = false;
			}
		}
		return sb.toString();
	}

	/** The javadoc block (null if there is nothing to say): the comments, then the non-null tags. */
	protected String javadoc(String... tags) {
		StringBuilder sb = new StringBuilder();
		if (comments != null) {
			sb.append(" * ").append(comments).append('\n');
		}
		for (String tag : tags) {
			if (tag != null) {
				sb.append(" * ").append(tag).append('\n');
			}
		}
		return sb.length() == 0 ? "" : "/**\n" + sb + " */\n";
	}

	/** The modifiers as source, followed by a space unless there are none. */
	protected String modifiersSource() {
		String s = Modifier.toString(modifiers);
		return s.isEmpty() ? s : s + " ";
	}

	/** The tag text, or null when the value is null. */
	protected static String tag(String tag, String value) {
		return value == null ? null : tag + " " + value;
	}

	/** The name of a type in the source; classes outside java.lang are imported by SourceClass. */
	protected static String typeName(Object type) {
		return type instanceof SourceClass ? ((SourceClass)type).getName() : ((Class<?>)type).getSimpleName();
	}
}
