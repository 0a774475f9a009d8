/*
 * Horizontal alignment choices for a text box, used by Text's aligh attribute.
 */
package com.lanlazo.stp.annotations;

/**
 * 文本框对齐方式
 * 
 */
public enum Align {
	LEFT,
	CENTER,
	RIGHT;
}
