/*
 * Loads classes and resources from a set of registered files, each read through its own
 * FileResourceReader, after first checking the system loader and then the given parent. loadClass
 * and getResourceAsStream both follow that order. Only when both delegates miss does the code turn
 * a dotted class name into a path, ask each reader in fileSet, and define the returned bytes,
 * caching the class in classCache. A static map lets callers register and look up loaders by a
 * string key.
 */
package com.lanlazo.stp.loader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CustomClassLoader extends ClassLoader{
	
	private ClassLoader parent = null;
	private Hashtable<String, Class<?>> classCache = new Hashtable<String, Class<?>>();	
	private Hashtable<File, FileResourceReader> fileSet = new Hashtable<File, FileResourceReader>();
	/**
	 * Shared by every instance; the ConcurrentHashMap lets threads register and look up loaders
	 * without taking an instance lock.
	 */
	private static Map<String,CustomClassLoader> classLoadersMap =  new ConcurrentHashMap<String,CustomClassLoader>();

    public static CustomClassLoader getClassLoader(String clazz){
            // Returns null when no loader was registered under that key.
            return classLoadersMap.get(clazz);
    }

    public static void addLoader(String clazz,CustomClassLoader loader){
            // A second call with the same key replaces the earlier loader.
            classLoadersMap.put(clazz,loader);
    }

	/**
	 * 构造函数,将parent定义为通过参数传递进来的父ClassLoader。
	 * 
	 * @param file
	 *            File对象，该对象所对应的文件可以是.jar、.zip等压缩文件。
	 * @param parent
	 *            ClassLoader 对象，这个ClassLoader对象将被设置成为自定义ClassLoader的父ClassLoader。
	 * @throws Throwable
	 *             无法解析参数传递进来的File文件时抛出此异常。
	 */
	public CustomClassLoader(File file, ClassLoader parent) throws Throwable {
		this.parent = parent;
		addFile(file);
	}

	public CustomClassLoader(File file) throws Throwable {
		this(file, ClassLoader.getSystemClassLoader());
	}

	/**
	 * 将File所指向的资源，添加到自定义CLass类加载器所能够搜索到的搜索路径列表当中。
	 * 
	 * @param file
	 *            要添加到CLASSPATH中的File对象。
	 * @throws Throwable
	 *             将File表示的内容添加到CLASSPATH当中失败。
	 */
	public synchronized void addFile(File file) throws Throwable {
		try {
			// Adding the same File again replaces its reader. If the reader's constructor throws,
			// fileSet is left unchanged.
			fileSet.put(file, new FileResourceReader(file));
		} catch (Exception e) {
			throw e;
		} catch (Throwable ioe) {
			throw new Throwable("该File无法解析。");
		}
	}

	/**
	 * 实现findClass()方法，查找指定的class字节码。找不到时返回null。
	 * 
	 * @see java.lang.ClassLoader#findClass(java.lang.String)
	 */
	public Class<?> findClass(String name) {
		byte[] b = loadClassData(name);
		if (b == null)
			return null;
		// Defines the class directly without storing it in classCache, so loadClass will not find
		// it there later.
		return defineClass(name, b, 0, b.length);

	}

	/**
	 * 装载指定的资源。 通过fileSet属性取得该File对应的FileResourceReader，并从中取出资源的字节数组返回。
	 * 
	 * @param file
	 *            File 资源所在的File。
	 * @param resourceName
	 *            需要装载的资源名称。(带.CLASS扩展名的类全名:
	 *            如：java/lang/Object.class,Test.class等等)。
	 * @return 资源的二进制字节码。
	 * @throws IOException
	 *             读取资源失败抛出此异常。
	 */
	protected byte[] loadResource(File file, String resourceName) throws IOException {
		FileResourceReader urr = fileSet.get(file);
		if (urr != null) {
			return urr.getResource(resourceName);
		}
		return null;
	}

	/**
	 * 装载指定的资源。调用loadResource()方法，将文件句柄从fileSet中一个一个的取出。直到找到一个符号要求的资源后返回，然后将该资源装载返回。
	 * 
	 * @param resource
	 *            需要装载的资源名称。(带.CLASS扩展名的类全名: 如：java/lang/Object.class,Test.class等等)。
	 * @return 资源的二进制字节数组。
	 */
	protected byte[] loadResource(String resource) {
		byte[] barray = null;
		// Files are tried in Hashtable key order, not in the order they were added. When two files
		// hold the same name, which one wins is not fixed.
		Enumeration<?> e = fileSet.keys();
		while (e.hasMoreElements()) {
			File file = (File) e.nextElement();
			try {
				barray = loadResource(file, resource);
				if (barray != null)
					return barray;
			} catch (Exception ex) {
				// A file whose reader throws is skipped and the next one is tried.
				continue;
			}
		}
		// Still null here when no file holds the resource or fileSet is empty.
		return barray;
	}
	
	
	
	/**
	 * 装载指定的.class资源。
	 * 
	 * @param classname
	 *            需要装载的类的全名。
	 * @return 以.class为扩展名的资源的二进制字节码。
	 */
	protected byte[] loadClassData(String classname) {
		// For example, "com.a.B" becomes "com/a/B.class", the entry name used inside a jar.
		String resourceName = classname.replace('.', '/') + ".class";
		return this.loadResource(resourceName);
	}

	/**
	 * @see java.lang.ClassLoader#getResourceAsStream(java.lang.String)
	 */
	public InputStream getResourceAsStream(String name) {
		// System resources take priority, then the parent, then the registered files, matching the
		// order in loadClass.
		InputStream inputStream = super.getSystemResourceAsStream(name);
		if (inputStream != null)
			return inputStream;
		if (this.parent != null) {
			inputStream = this.parent.getResourceAsStream(name);
			if (inputStream != null)
				return inputStream;
		}
		byte[] data = loadResource(name);
		if (data != null)
			inputStream = new ByteArrayInputStream(data);
		return inputStream;
	}




	/**
	 * @see java.lang.ClassLoader#defineClass(java.lang.String, byte[], int,
	 *      int)
	 */
	protected Class<?> defineClass(String classname, byte[] classdata) {
		return defineClass(classname, classdata, 0, classdata.length);
	}

	/**
	 * 自定义的loadClass()方法，按以下的加载顺序以及加载条件来获得所需要的Class对象。 <br/>
	 * 1.如果JVM的系统（扩展)类加载器能够找到，则调用findSystemClass()方法进行加载。<br/>
	 * 2.如果1步骤没有成功，并且该Loader对象包含一个指向父类加载器的引用，<br/>
	 * 它的loadClass方法会被调用。<br/>
	 * 3.若需要加载的Class对象已经在该ClassLoader对象中的缓存中找到，则直接返回该对象。<br/>
	 * 4.否则从已添加的文件中读取字节码并定义该类，放入缓存。<br/>
	 * 
	 * @param name
	 *            需要加载类的全名。
	 * @param resolve
	 *            是否进行resolve操作。
	 */
	public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {

		Class<?> theClass = null;
		/* 第一步，采用JVM的系统类加载器加载目标类。 */
		try {
			// findSystemClass throws when the system loader lacks the class; the empty catch lets
			// the finally block fall through to the next step.
			theClass = findSystemClass(name);
		} catch (ClassNotFoundException cnfe) {
		} finally {
			if (theClass != null) {
				return theClass;
			}
		}
		
		/* 第二步，采用父类加载器加载目标类。 */
		try {
			if (this.parent != null) {
				theClass = this.parent.loadClass(name);
			}
		} catch (ClassNotFoundException cnfe) {
		} finally {
			if (theClass != null) {
				return theClass;
			}
		}
		
		/* 第三步，从classCache中加载目标类。 */
		theClass = classCache.get(name);
		if (theClass != null) {
			return theClass;
		}
		byte data[] = loadClassData(name);
		if (data != null) {
			theClass = defineClass(name, data);
			// Caching matters because defining the same name twice in one loader throws
			// LinkageError; a repeat request returns the stored Class instead.
			classCache.put(name, theClass);
			if (resolve)
				resolveClass(theClass);
		} else {
			// Reached only when the system loader, the parent, the cache and every file all miss.
			throw new ClassNotFoundException(name);
		}
		return theClass;
	}

	/**
	 * 清空内部信息。 包括classCache、fileSet等等
	 */
	public final void clear() {
		// Afterwards the own files supply nothing, so only system and parent classes still load.
		fileSet.clear();
		classCache.clear();
	}

	/**
	 * 对象回收时进行最后处理。包括调用clear()方法，并将内部所有引用都设置为null。
	 * 
	 * @throws Throwable
	 */
	protected void finalize() throws Throwable {
		clear();
		this.parent = null;
		this.fileSet = null;
		this.classCache = null;

	}

}
