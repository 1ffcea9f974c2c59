package edu.renmefen.jlib.src;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

/**
 * A generated class: its package, javadoc, fields and methods. toString gives its source file; the
 * classes named by the fields and methods are imported.
 */
public class SourceClass extends SourceElement {

	private final SourcePackage pkg;
	private String author;
	private final List<SourceMember> members = new ArrayList<>();
	private final List<SourceMethod> methods = new ArrayList<>();
	private final List<Object> imports = new ArrayList<>();

	/**
	 * @param pkg The package of the class.
	 * @param name The simple name of the class.
	 */
	public SourceClass(SourcePackage pkg, String name) {
		super(name);
		this.pkg = pkg;
	}

	/** @return The package of the class. */
	public SourcePackage getPackage() {
		return pkg;
	}

	/** @param author The text of the javadoc @author tag. */
	public void setAuthor(String author) {
		this.author = author;
	}

	/** @param member A field, declared after those added before. */
	public void addMember(SourceMember member) {
		members.add(member);
	}

	/** @return The fields in the order they were added. */
	public List<SourceMember> getMembers() {
		return members;
	}

	/** @param method A method, declared after those added before. */
	public void addMethod(SourceMethod method) {
		methods.add(method);
	}

	/** @param type A class to import, e.g. one that only a method body names. */
	public void addImport(Class<?> type) {
		imports.add(type);
	}

	/** Adds a toString method that gives the class name and each field as name=value. */
	public void addDefaultToString() {
		StringBuilder body = new StringBuilder("return \"").append(name).append("[\"");
		for (int i = 0; i < members.size(); i++) {
			String field = members.get(i).getName();
			body.append(" + \"").append(i > 0 ? ", " : "").append(field).append("=\" + ");
			body.append(isArray(members.get(i)) ? use(Arrays.class) + ".toString(" + field + ")" : field);
		}
		body.append(" + \"]\";");
		SourceMethod method = new SourceMethod(String.class, "toString");
		method.setModifiers(Modifier.PUBLIC);
		method.setComments("Lists the fields of this " + name + ".");
		method.setReturn("the class name and each field as name=value.");
		method.setBody(body.toString());
		addMethod(method);
	}

	/** Adds an equals method that is true for an object of this class with equal fields, and the hashCode to match. */
	public void addDefaultEquals() {
		StringBuilder body = new StringBuilder("if (!(obj instanceof ").append(name).append(")) {return false;}");
		body.append(name).append(" other = (").append(name).append(") obj;return ");
		String and = "";
		for (SourceMember member : members) {
			String field = member.getName();
			Object type = member.getType();
			body.append(and);
			if (isArray(member)) {
				body.append(use(Arrays.class)).append(".equals(").append(field).append(", other.").append(field).append(')');
			} else if (type == float.class || type == double.class) {
				body.append(type == float.class ? "Float" : "Double").append(".compare(").append(field)
					.append(", other.").append(field).append(") == 0");
			} else if (type instanceof Class && ((Class<?>)type).isPrimitive()) {
				body.append(field).append(" == other.").append(field);
			} else {
				body.append(use(Objects.class)).append(".equals(").append(field).append(", other.").append(field).append(')');
			}
			and = " && ";
		}
		body.append(members.isEmpty() ? "true;" : ";");
		SourceMethod method = new SourceMethod(boolean.class, "equals", new Object[] {Object.class}, new String[] {"obj"});
		method.setModifiers(Modifier.PUBLIC);
		method.setComments("Compares the fields of two " + name + " objects.");
		method.setReturn("true if obj is a " + name + " with equal fields.");
		method.setBody(body.toString());
		addMethod(method);
		StringBuilder hash = new StringBuilder("return ").append(use(Objects.class)).append(".hash(");
		for (int i = 0; i < members.size(); i++) {
			String field = members.get(i).getName();
			hash.append(i > 0 ? ", " : "").append(isArray(members.get(i)) ? use(Arrays.class) + ".hashCode(" + field + ")" : field);
		}
		method = new SourceMethod(int.class, "hashCode");
		method.setModifiers(Modifier.PUBLIC);
		method.setComments("Hashes the fields that equals compares.");
		method.setReturn("the hash code of the fields.");
		method.setBody(hash.append(");").toString());
		addMethod(method);
	}

	/** Imports the class that a body names and gives its simple name. */
	private String use(Class<?> type) {
		addImport(type);
		return type.getSimpleName();
	}

	private static boolean isArray(SourceMember member) {
		return member.getType() instanceof Class && ((Class<?>)member.getType()).isArray();
	}

	/** @return The source file of this class. */
	public String toString() {
		TreeSet<String> importNames = new TreeSet<>();
		List<Object> types = new ArrayList<>(imports);
		for (SourceMember member : members) {
			types.add(member.getType());
		}
		for (SourceMethod method : methods) {
			types.addAll(Arrays.asList(method.getTypes()));
		}
		for (Object type : types) {
			String importName = importName(type);
			if (importName != null) {
				importNames.add(importName);
			}
		}
		StringBuilder sb = new StringBuilder();
		if (!pkg.getName().isEmpty()) {
			sb.append("package ").append(pkg.getName()).append(";\n\n");
		}
		for (String importName : importNames) {
			sb.append("import ").append(importName).append(";\n");
		}
		sb.append(importNames.isEmpty() ? "" : "\n").append(javadoc(tag("@author", author), tag("@see", see)));
		sb.append(modifiersSource()).append("class ").append(name).append(" {\n");
		for (SourceMember member : members) {
			sb.append('\n').append(member.toString().replaceAll("(?m)^(?=.)", "\t"));
		}
		for (SourceMethod method : methods) {
			sb.append('\n').append(method.toString().replaceAll("(?m)^(?=.)", "\t"));
		}
		return sb.append("}\n").toString();
	}

	/** The name to import for a type, or null when it needs none (primitive, java.lang, this package). */
	private String importName(Object type) {
		if (type instanceof SourceClass) {
			SourceClass sc = (SourceClass)type;
			return sc.pkg.getName().equals(pkg.getName()) ? null : sc.pkg.getName() + "." + sc.name;
		}
		Class<?> c = (Class<?>)type;
		while (c.isArray()) {
			c = c.getComponentType();
		}
		if (c.isPrimitive() || c.getPackageName().equals("java.lang") || c.getPackageName().equals(pkg.getName())) {
			return null;
		}
		return c.getCanonicalName();
	}
}
