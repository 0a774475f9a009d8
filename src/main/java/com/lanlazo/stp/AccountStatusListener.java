/*
 * Callbacks for an account's status moving from oldStatus to newStatus, one for each context.
 */
package com.lanlazo.stp;

public interface AccountStatusListener extends CommonEventListener{

    public void onTsStatusChange(String accountID,AccountStatus oldStatus, AccountStatus newStatus);
    public void onMsStatusChange(String accountID,AccountStatus oldStatus, AccountStatus newStatus);
}
