/*
 * Unwraps an exception thrown through a dynamic proxy, but only when an
 * UndeclaredThrowableException directly wraps an InvocationTargetException.
 */
package com.lanlazo.stp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public class XQuantCore {

  /**
   * 取出被动态代理包装的原始异常
   * 
   * @param throwable
   *          异常
   * @return 转换后的异常
   */
  public static Throwable getOriginalThrowable(Throwable throwable) {
    // Any other input, including null, is returned unchanged.
    Throwable ret = throwable;
    if (throwable instanceof UndeclaredThrowableException) {
      UndeclaredThrowableException ute = (UndeclaredThrowableException) throwable;
      Throwable undeclared = ute.getUndeclaredThrowable();
      if (undeclared instanceof InvocationTargetException) {
        InvocationTargetException ite = (InvocationTargetException) undeclared;
        // One layer only: for a UndeclaredThrowableException wrapping
        // InvocationTargetException(IOException), the IOException is returned.
        ret = ite.getTargetException();
      }
    }
    return ret;
  }

}
