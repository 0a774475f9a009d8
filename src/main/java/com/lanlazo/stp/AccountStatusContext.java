/*
 * Tracks the latest status record per platform code and account ID in two shared instances, ts and
 * ms. Each add compares the incoming status with the stored one. When it differs, add passes a
 * task to Scheduler.schedule that calls the one static listener, picking the ts or ms callback by
 * instance name.
 */
package com.lanlazo.stp;

import com.lanlazo.stp.util.Scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountStatusContext {
    private static AccountStatusContext tsContext = new AccountStatusContext("ts");
    private static AccountStatusContext msContext = new AccountStatusContext("ms");


    private static AccountStatusListener statusListener;

    private String name;

    private AccountStatusContext(String name) {
        this.name = name;
    }

    /**
     * Platform code maps to an inner map of account ID to its latest record; both levels are
     * concurrent maps.
     */
    private Map<String, Map<String, AccountStatusAndNotice>> all = new ConcurrentHashMap<String, Map<String, AccountStatusAndNotice>>();

    public void add(String platformCode, final String accountID,
            AccountStatusAndNotice statusAndNotice) {
        // Double-checked creation: the lock is taken only for a missing platform, and the second
        // lookup keeps two threads from each installing an inner map and losing the other's
        // entries.
        Map<String, AccountStatusAndNotice> v = all.get(platformCode);
        if (v == null) {
            synchronized (all) {
                v = all.get(platformCode);
                if (v == null) {
                    v = new ConcurrentHashMap<String, AccountStatusAndNotice>();
                    all.put(platformCode, v);
                }
            }
        }

        // Comparing before put lets v.get return the previous record; in the other order the new
        // status would be compared with itself and nothing would fire.
        checkSatusAndNotify(accountID, v.get(accountID), statusAndNotice.getAccountStatus());
        v.put(accountID, statusAndNotice);
    }

    private void checkSatusAndNotify(final String accountID,
            final AccountStatusAndNotice accountStatusAndNotice, final AccountStatus status) {
        // An account's first record has nothing to compare against, so it never notifies.
        if (accountStatusAndNotice == null) {
            return;
        }
        if (accountStatusAndNotice.getAccountStatus() != status) {
            Scheduler.schedule(new Runnable() {

                @Override
                public void run() {
                    if (name.equals("ms")) {
                        statusListener.onMsStatusChange(accountID,
                                accountStatusAndNotice.getAccountStatus(), status);
                    } else if (name.equals("ts")) {
                        statusListener.onTsStatusChange(accountID,
                                accountStatusAndNotice.getAccountStatus(), status);
                    }
                }

            });
        }
    }

    /**
     * No notification is sent here, and an emptied inner map stays in all.
     */
    public void remove(String platformCode, String accountID) {
        Map<String, AccountStatusAndNotice> v = all.get(platformCode);
        if (v == null) {
            return;
        }
        v.remove(accountID);
    }

    public AccountStatusAndNotice get(String platformCode, String accountID) {
        Map<String, AccountStatusAndNotice> v = all.get(platformCode);
        if (v == null) {
            return null;
        }
        return v.get(accountID);
    }


    /**
     * Returns the stored inner map itself, so callers see later changes, or null for an unknown
     * platform.
     */
    public Map<String, AccountStatusAndNotice> get(String platformCode) {
        return all.get(platformCode);
    }

    public void clear() {
        all.clear();;
    }

    public static AccountStatusContext getTsContext() {
        return tsContext;
    }

    public static AccountStatusContext getMsContext() {
        return msContext;
    }

    public static void clearAll() {
        tsContext.clear();
        msContext.clear();
    }

    public static void setStatusChangeListener(AccountStatusListener statusListener) {
        AccountStatusContext.statusListener = statusListener;
    }
    @Override
    public String toString() {
        return "AccountStatusContext(" + name + ") [all=" + all + "]";
    }
    
    
}
