/*
 * Marker interface joining EventListener and Serializable, adding no methods.
 */
package com.lanlazo.stp;

import java.io.Serializable;
import java.util.EventListener;

public interface CommonEventListener extends EventListener, Serializable {
    
}
