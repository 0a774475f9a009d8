/*
 * Seven button kinds, plain constants with no attached data.
 */
package com.lanlazo.stp;

public enum ButtonType {
    OK, CANCEL, YES, NO, RETRY, ABORT, IGNORE
}
