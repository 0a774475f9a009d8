/*
 * Every logging call passes through log(level, ...). It sends the message to the custom Log when
 * one is set and to the default Log otherwise. Then, if custom mode is on, a postfix is set and
 * that level is enabled, it appends a copy to a daily file. append keeps one open writer per
 * postfix together with the path it was opened for, so a new day or a new logDir closes the old
 * file and opens another. appendFile writes to the file of any postfix, and closeAll closes every
 * writer held.
 */
package com.lanlazo.stp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;

/**
 * {@link StpLog}实现：消息输出到自定义日志（未设置时为默认日志）；custom为true且设置了文件名后缀时，
 * 再追加一份到 &lt;logDir&gt;/i-stp-&lt;postfix&gt;.&lt;yyyyMMdd&gt;.log 文件。
 */
public class StpLogImpl implements StpLog {
	private static final long serialVersionUID = 2316558749160223478L;

	private static final FastDateFormat DAY = FastDateFormat.getInstance("yyyyMMdd");
	private static final FastDateFormat TIME = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * Level codes index LEVELS and pick the switch branches below. Any value not listed falls to
	 * the default, fatal, branch.
	 */
	private static final int TRACE = 0, DEBUG = 1, INFO = 2, WARN = 3, ERROR = 4, FATAL = 5;
	private static final String[] LEVELS = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };

	private Log defaultLog;
	/** Set by setLog; when not null it replaces defaultLog. */
	private Log customLog;
	private boolean custom;
	private String fileNamePostfix;
	/**
	 * Defaults to a log folder under the working directory. setLogDir takes effect on the next
	 * append, since the path is rebuilt every time.
	 */
	private String logDir = System.getProperty("user.dir") + File.separator + "log";

	/** Open writers and their file paths, by postfix. Rebuilt lazily after deserialization. */
	private transient Map<String, PrintWriter> writers;
	private transient Map<String, String> paths;

	public StpLogImpl(Log defaultLog, Log customLog, boolean custom) {
		this.defaultLog = defaultLog;
		this.customLog = customLog;
		this.custom = custom;
	}

	private Log log() {
		return customLog != null ? customLog : defaultLog;
	}

	private void log(int level, Object message, Throwable t) {
		Log log = log();
		switch (level) {
		case TRACE:
			log.trace(message, t);
			break;
		case DEBUG:
			log.debug(message, t);
			break;
		case INFO:
			log.info(message, t);
			break;
		case WARN:
			log.warn(message, t);
			break;
		case ERROR:
			log.error(message, t);
			break;
		default:
			log.fatal(message, t);
		}
		// The level check uses the same Log that just took the message, so the file copy follows
		// that log's level setting.
		if (custom && fileNamePostfix != null && isEnabled(level)) {
			append(fileNamePostfix, level, message, t);
		}
	}

	private boolean isEnabled(int level) {
		Log log = log();
		switch (level) {
		case TRACE:
			return log.isTraceEnabled();
		case DEBUG:
			return log.isDebugEnabled();
		case INFO:
			return log.isInfoEnabled();
		case WARN:
			return log.isWarnEnabled();
		case ERROR:
			return log.isErrorEnabled();
		default:
			return log.isFatalEnabled();
		}
	}

	/** Appends one line to the postfix's file of today, reopening it when the day or dir changed. */
	private synchronized void append(String postfix, int level, Object message, Throwable t) {
		// These maps are transient, so after deserialization they start as null and are created
		// here under the lock.
		if (writers == null) {
			writers = new HashMap<String, PrintWriter>();
			paths = new HashMap<String, String>();
		}
		// The path embeds today's date, so a mismatch with the stored path signals a new day or a
		// changed logDir.
		String path = logDir + File.separator + "i-stp-" + postfix + "." + DAY.format(new Date()) + ".log";
		PrintWriter writer = writers.get(postfix);
		if (writer == null || !path.equals(paths.get(postfix))) {
			if (writer != null) {
				writer.close();
			}
			try {
				File file = new File(path);
				file.getParentFile().mkdirs();
				// Opened in append mode with autoflush. Each println therefore reaches the file at
				// once, and a restart adds to today's file instead of replacing it.
				writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8), true);
			} catch (IOException e) {
				// Drops the already closed writer, so the next call retries the open instead of
				// writing to a closed stream.
				writers.remove(postfix);
				log().warn("无法打开日志文件:" + path, e);
				return;
			}
			writers.put(postfix, writer);
			paths.put(postfix, path);
		}
		// Calls from appendFile arrive here without the level check, so their lines are written
		// whatever level the log is set to.
		writer.println(TIME.format(new Date()) + " " + LEVELS[level] + " " + message);
		if (t != null) {
			t.printStackTrace(writer);
		}
	}

	public void appendFile(String filePostfix, Object message) {
		// info also sends the message to the Log, so appendFile always logs it there as well as to
		// the file.
		info(message);
		// The custom copy above already went to this file.
		if (!(custom && filePostfix.equals(fileNamePostfix))) {
			append(filePostfix, INFO, message, null);
		}
	}

	public void setLog(Log log) {
		this.customLog = log;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	public void setFileNamePostfix(String postfix) {
		this.fileNamePostfix = postfix;
	}

	public synchronized void closeAll() {
		if (writers == null) {
			return;
		}
		// Only writers opened since the last closeAll or deserialization are held here; later
		// appends open their files again.
		for (PrintWriter writer : writers.values()) {
			writer.close();
		}
		writers.clear();
		paths.clear();
	}

	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}

	public boolean isTraceEnabled() {
		return isEnabled(TRACE);
	}

	public boolean isDebugEnabled() {
		return isEnabled(DEBUG);
	}

	public boolean isInfoEnabled() {
		return isEnabled(INFO);
	}

	public boolean isWarnEnabled() {
		return isEnabled(WARN);
	}

	public boolean isErrorEnabled() {
		return isEnabled(ERROR);
	}

	public boolean isFatalEnabled() {
		return isEnabled(FATAL);
	}

	public void trace(Object message) {
		log(TRACE, message, null);
	}

	public void trace(Object message, Throwable t) {
		log(TRACE, message, t);
	}

	public void debug(Object message) {
		log(DEBUG, message, null);
	}

	public void debug(Object message, Throwable t) {
		log(DEBUG, message, t);
	}

	public void info(Object message) {
		log(INFO, message, null);
	}

	public void info(Object message, Throwable t) {
		log(INFO, message, t);
	}

	public void warn(Object message) {
		log(WARN, message, null);
	}

	public void warn(Object message, Throwable t) {
		log(WARN, message, t);
	}

	public void error(Object message) {
		log(ERROR, message, null);
	}

	public void error(Object message, Throwable t) {
		log(ERROR, message, t);
	}

	public void fatal(Object message) {
		log(FATAL, message, null);
	}

	public void fatal(Object message, Throwable t) {
		log(FATAL, message, t);
	}
}
