package com.lanlazo.stp.biz.login;

import com.lanlazo.stp.biz.base.CommonLogic;

import java.util.List;

/**
 * <p>
 * Provides user and account lookups for login
 * </p>
 **/
public class LoginLogic extends CommonLogic {

	private UserDao userDao = new UserDao();

	private AccountDao accountDao = new AccountDao();

	/** Get the usernames **/
	public List<String> findUsernames() {
		// Delegates directly; the DAOs open and close their own connections, so none is taken
		// here.
		return userDao.findUsernames();
	}

	public User findUser(String username) {
		return userDao.findUser(username);
	}

	/**
	 * Each account carries its broker and platform, with instances shared across accounts.
	 */
	public List<Account> findAccounts() {
		return accountDao.findAccounts();
	}
}
