/*
 * As an InvocationHandler, receives each call made on a proxy of one Trader. For calls whose names
 * match the guarded set, the version check runs first (except for send) and the connection check
 * second, and either failure stops the call before the delegate is reached. After the call,
 * loginAccount and logoutAccount results are turned into an AccountStatus and stored under
 * platformCode and the account argument; a call that throws records nothing.
 */
package com.lanlazo.stp.trader;

import com.lanlazo.stp.AccountStatus;
import com.lanlazo.stp.AccountStatusAndNotice;
import com.lanlazo.stp.AccountStatusContext;
import com.lanlazo.stp.LoginResult;
import com.lanlazo.stp.util.StringUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dynamic-proxy handler around one Trader: guards connection-dependent calls and records login and
 * logout results in AccountStatusContext. Exceptions thrown by the delegate are rethrown as they
 * are, unwrapped from the InvocationTargetException of Method.invoke.
 */
public class TraderProxy implements InvocationHandler{

	protected static Log log = LogFactory.getLog(TraderProxy.class);
	
	private Trader delegate;
	private String platformCode;
	private String brokerName;
	private String accountID;
	public TraderProxy(Trader delegate,String platformCode,String brokerName,String accountID) {
		this.delegate = delegate;
		this.platformCode = platformCode;
		this.brokerName = brokerName;
		this.accountID = accountID;
	}
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {		
		// Order, cancel and send are matched by exact name and the rest by prefix, so cancelAll,
		// removeOrderListener, isConnected and getName pass unchecked, while queryCapital,
		// subOrder and addEnquiryListener are checked.
		if ("order".equals(method.getName())
				|| "cancel".equals(method.getName())
				|| "send".equals(method.getName())
				|| method.getName().startsWith("query")
				|| method.getName().startsWith("login")
				|| method.getName().startsWith("logout")
				|| method.getName().startsWith("sub")
				|| method.getName().startsWith("unsub")
				|| method.getName().startsWith("enquiry")
				|| method.getName().startsWith("answer")
				|| method.getName().startsWith("add")
				) {

			if (!"send".equals(method.getName())) delegate.assertVersionCompatible();
			
			if (!delegate.isConnected()) {
				throw new Exception("调用"+method.getName()+"时交易源意外中断:"+ StringUtil.join(new String[]{platformCode, brokerName}, "."));
			}
		}
		
		//call
		Object o;
		try {
			o = method.invoke(delegate, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
		
		//process output
		if(method.getName().equals("loginAccount")){
			// Both loginAccount overloads take serverNo, brokerCode and accountID first, so
			// args[2] is the account.
			processAccount((String)args[2], o);//账号的状态和登录结果更新到AccountStatusContext
		}else if(method.getName().equals("logoutAccount")){
			// Both logoutAccount overloads take one String first, and that value is used as the
			// account key.
			processAccount((String)args[0], o);// int logoutAccount(String accountID)
		}
		
		return o;
	}
	
	public Trader getDelegate() {
		return delegate;
	}
	
	/**
	 * Example: a LoginResult with id 0 stores LOGIN_SUCCESSFUL with the result as notice, and any
	 * other id stores LOGIN_FAILED; an int 0 stores LOGOUT and any other int stores NOTOPERATING,
	 * both with no notice.
	 */
	private void processAccount(String accountID,Object o){
		AccountStatusAndNotice statusAndNotice;
		if(o instanceof LoginResult){
			LoginResult result = (LoginResult)o;
			if(result.getId() == 0){
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.LOGIN_SUCCESSFUL, result);
			}else{
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.LOGIN_FAILED, result);
			}
		}else{
			int result = (Integer)o;
			if (result == 0){
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.LOGOUT, null);
			}else{
				statusAndNotice = new AccountStatusAndNotice(AccountStatus.NOTOPERATING, null);
			}
		}
		AccountStatusContext.getTsContext().add(platformCode, accountID, statusAndNotice);
	}
	
}
