package com.lanlazo.stp.events;

import com.lanlazo.stp.CommonEventListener;

/**
 * Receives the table name and SQL of each data operation. Changes also report an integer result.
 */
public interface DMLListener extends CommonEventListener {

    /**
     * Notified on insert/update/delete.
     * @param table
     * @param sql
     * @param ret
     */
    void onCud(String table, String[] sql, int ret);

    /**
     * Notified on select.
     * @param table
     * @param sql
     */
    void onSelect(String table, String sql);
}
