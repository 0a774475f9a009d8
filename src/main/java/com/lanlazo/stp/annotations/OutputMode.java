/*
 * Ways of refreshing a strategy's output fields; Strategy defaults to TIMER.
 */
package com.lanlazo.stp.annotations;

public enum OutputMode {
	MDMODIFY,
	VALUECHANGE,
	TIMER;
}
