/*
 * Serializable value pairing a trimmed report message with extra string arguments, which default
 * to an empty array.
 */
package com.lanlazo.stp.biz;

import java.io.Serializable;
import java.util.Arrays;

public class ReportEntity implements Serializable, Cloneable {
	private static final long serialVersionUID = 1557751653482657869L;
	private String msg = "";
	private String[] extraArgs = new String[0];

	public ReportEntity(String msg) {
		// Trimming a null message throws NullPointerException.
		this.msg = msg.trim();
	}

	public ReportEntity(String msg, String[] extraArgs) {
		this.msg = msg.trim();
		// The array is stored by reference, so later changes by the caller show through
		// getExtraArgs.
		this.extraArgs = extraArgs;
	}

	public String getMsg() {
		return msg;
	}

	public String[] getExtraArgs() {
		return extraArgs;
	}

	@Override
	public String toString() {
		return "ReportEntity [msg=" + msg + ", extraArgs=" + Arrays.toString(extraArgs) + "]";
	}

}
