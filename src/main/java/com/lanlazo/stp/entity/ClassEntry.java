package com.lanlazo.stp.entity;

/**
 * A class file found on disk: its path, fully qualified name and simple name.
 */
public class ClassEntry {
	private final String path;
	private final String className;
	private final String simpleName;

	public ClassEntry(String path, String className, String simpleName) {
		this.path = path;
		this.className = className;
		this.simpleName = simpleName;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		return "ClassEntry [path=" + path + ", className=" + className + ", simpleName=" + simpleName + "]";
	}
}
