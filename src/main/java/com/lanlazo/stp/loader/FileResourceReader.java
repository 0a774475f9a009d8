package com.lanlazo.stp.loader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 该类从内部的FILE对像中读取资源并返回。
 */
public class FileResourceReader {

	/**
	 * 用于缓存装载后的资源。 <br>
	 * 装载后的资源以资源名称为key，被存放在此缓存中。<br>
	 * 调用close()方法的同时清空缓存内容。
	 */
	private Hashtable<String, byte[]> resourceCache = new Hashtable<String, byte[]>();

	/** 是否为压缩文件 */
	private boolean iszip = true;

	/** 资源源文件 */
	private File srcFile = null;
	private boolean cache;

	/**
	 * 构造函数。 <br>
	 * <br>
	 * 若为压缩文件，则在构造时将其中的资源装载到缓存中。
	 * 
	 * @param file
	 *            File 资源资源句柄。
	 * @throws Throwable
	 *             资源文件为无效的时候抛出。
	 */
	public FileResourceReader(File file) throws Throwable {

		this.srcFile = file;

		/* 感应该FILE 对象是否为压缩文件。 */
		iszip = is_zip(file.getPath());
		// Only archives are cached. For a plain file cache is false, so getResource rereads it
		// from disk on every call.
		this.cache = iszip;
		if (iszip) {
			// The whole archive is read into memory here. Construction fails on an unreadable
			// archive, and later lookups never touch the disk.
			this.init();
		}
	}

	/**
	 * 根据扩展名判断指定的文件是否为压缩文件。压缩文件主要指JAR和ZIP文件。
	 * 
	 * @param filePath
	 *            源文件路径。
	 * @return 如果以.jar或.zip结尾则返回TRUE否则返回FALSE。
	 */
	private boolean is_zip(String filePath) {
		// The check is case-sensitive: "lib.JAR" is treated as a plain file.
		if (filePath.endsWith(".jar") || filePath.endsWith(".zip")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 按实际的长度将InputStream 中的内容读取出来然后将转成成byte[]数组返回。
	 * 
	 * @param zis
	 *            ZipInputStream 对象。
	 * @return zis 中的内容。
	 * @throws IOException
	 *             读取出错。
	 */
	private byte[] readFully(InputStream zis) throws IOException {
		byte[] buf = new byte[1024];
		int num = 0;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// On a ZipInputStream, -1 marks the end of the current entry, not of the archive.
		while ((num = zis.read(buf)) != -1) {
			bout.write(buf, 0, num);
		}
		return bout.toByteArray();
	}

	/**
	 * 初始化资源。 <br>
	 * <br>
	 * 将压缩文件中的条目（不含以jar结尾的条目）装载来并保存到内部缓存里。
	 * 
	 * @throws IOException
	 *             执行过程中读取句柄出错时抛出此异常。 可能原因是文件不存在或者读取权限不足。
	 */
	private void init() throws Exception {
		FileInputStream fis = new FileInputStream(this.srcFile);
		ZipInputStream zstream = new ZipInputStream(fis);
		ZipEntry entry;

		try {
		/* 循环读取ZIP输入流中的内容。 */
		while ((entry = zstream.getNextEntry()) != null) {
			// Any entry whose name ends in "jar", with or without a dot, is skipped unread.
			if (entry.getName().endsWith("jar")) {
				continue;
			}
			byte[] entryData = this.readFully(zstream);
			if (this.cache) {
				// Directory entries are stored too, each with an empty array. Keys are entry paths
				// such as "a/b/C.class".
				resourceCache.put(entry.getName(), entryData);
			}
			zstream.closeEntry();
		}
		} finally {
			zstream.close();
		}
	}

	/**
	 * 根据指定的资源名称返回指定的资源字节数组。 <br>
	 * 该数组还有可能为空，为空是表示指定的资源不存在。
	 * 
	 * @param resource
	 *            String 需要装载的资源名称。
	 * @return byte[]形式的资源。如果不存在该资源，则返回空本方法不会出现异常。
	 */
	public byte[] getResource(String resource) {
		byte[] data = resourceCache.get(resource);

		if (data != null) {
			return data;
		}

		// 如果实际FILE 不是JAR包，则直接读取该文件。
		if (!iszip && resource.substring(resource.lastIndexOf('/') + 1).equals(this.srcFile.getName())) {
			try {
				// A plain file serves only the names whose last part is its own file name.
				FileInputStream fis = new FileInputStream(this.srcFile);
				try {
					data = this.readFully(fis);
				} finally {
					fis.close();
				}
				if (cache) {
					resourceCache.put(resource, data);
				}
				return data;
			} catch (Exception e) {
				// Read failures, including a missing file or a directory path, come back as null.
				return null;
			}
		}

		return null;
	}

	/**
	 * 关闭本FileResourceReader。<br>
	 * 关闭的同时清空缓存内容。
	 */
	public void close() {
		resourceCache.clear();
		resourceCache = null;
	}

	/**
	 * @return String
	 */
	public String toString() {
		return srcFile.toString();
	}

}
