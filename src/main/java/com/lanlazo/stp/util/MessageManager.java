/*
 * Serializable lookup of message text by code, with an optional detail argument.
 */
package com.lanlazo.stp.util;

import java.io.Serializable;

/**
 * 消息管理器
 */
public interface MessageManager extends Serializable{

    String getString(String code);

    String getString(String code, String detail);
}
