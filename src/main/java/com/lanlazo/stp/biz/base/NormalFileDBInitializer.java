/*
 * Supplies AbstractDBInitializer with SQL scripts from the classpath root directory:
 * getAllFileName lists the names of every entry there, and the other overrides resolve a name back
 * to a file in that same directory, either as a stream or as an absolute path. main runs
 * installAndUpgrade on an instance built with the USERINFO initial table.
 */
package com.lanlazo.stp.biz.base;

import com.lanlazo.stp.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class NormalFileDBInitializer extends AbstractDBInitializer {

	private static Log log = LogFactory.getLog(NormalFileDBInitializer.class);

	/** Starts with the "USERINFO" table. **/
	public NormalFileDBInitializer() {
		super("USERINFO");
	}

	public NormalFileDBInitializer(String initialTable) {
		super(initialTable);
	}

	private File getFileInRoot(String fileName) {
		if (StringUtil.isBlank(fileName)) {
			// Callers get null for a blank name.
			return null;
		}
		final String parent = getClass().getResource("/").getPath();
		// Any directory part is dropped, so sub/a.sql resolves to a.sql in the root.
		fileName = new File(fileName).getName(); // keep only the file name

		return new File(parent + fileName);
	}

	@Override
	protected List<String> getAllFileName() {
		final List<String> nameList = new ArrayList<String>();
		final String binPath = getClass().getResource("/").getPath();
		log.info("sql.script.path=" + binPath);
		File[] files = new File(binPath).listFiles();
		for (File file : files) {
			// Subdirectory names are collected as well, with no filter on extension.
			nameList.add(file.getName());
		}
		return nameList;
	}

	@Override
	protected InputStream getFileInStream(String filename) throws Throwable {
		File file = getFileInRoot(filename);
		// The caller must close the returned stream.
		InputStream in = new FileInputStream(file);
		return in;
	}

	@Override
	protected String getSqlFilePath(String filename) {
		return getFileInRoot(filename).getAbsolutePath();
	}

	public static void main(String[] args) {
		NormalFileDBInitializer db = new NormalFileDBInitializer();
		db.installAndUpgrade();
	}

}
