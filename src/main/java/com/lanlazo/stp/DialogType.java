/*
 * Six dialog kinds, plain constants with no fields or methods.
 */
package com.lanlazo.stp;

public enum DialogType {
    COLOR, DIRECTORY, FILE, FONT, PRINT, MESSAGEBOX
}
