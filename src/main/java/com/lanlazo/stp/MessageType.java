/*
 * Five message kinds as plain constants, without ids or labels.
 */
package com.lanlazo.stp;

public enum MessageType {
    DEBUG, INFO, WARN, ERROR, QUESTION
}
