/*
 * Declares a callback that runs some task for a named property.
 */
package com.lanlazo.stp.strategy;

public interface Task {
    void executeTask(String propertyName);
}
