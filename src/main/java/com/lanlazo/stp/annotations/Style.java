/*
 * Kinds of value a DateTime input edits: date, time or timestamp.
 */
package com.lanlazo.stp.annotations;

public enum Style {
	DATE,
	TIME,
	TIMESTAMP;
}
