/*
 * Immutable pairing of an account's status with the LoginResult that came with it, stored per
 * account by AccountStatusContext.
 */
package com.lanlazo.stp;

public class AccountStatusAndNotice {
    private AccountStatus accountStatus;
    private LoginResult result;

    public AccountStatusAndNotice(AccountStatus accountStatus, LoginResult result) {
        this.accountStatus = accountStatus;
        this.result = result;
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public LoginResult getResult() {
        return result;
    }

}
