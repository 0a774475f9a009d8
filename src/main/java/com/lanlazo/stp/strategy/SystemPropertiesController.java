/*
 * Answers the cancel-risk settings for one user by combining that user's SystemProperties with
 * those of the administrators, all read from SystemPropertiesCache. The user's own properties are
 * fetched once, in the constructor, which throws RuntimeException for an unknown name. The
 * administrator list is read again on every call. get maps two string keys onto the two getters
 * and returns null for any other key.
 */
package com.lanlazo.stp.strategy;

import com.lanlazo.stp.biz.login.SystemProperties;
import com.lanlazo.stp.biz.login.User;
import com.lanlazo.stp.cache.SystemPropertiesCache;

public class SystemPropertiesController {

	private String userName;

	private SystemProperties properties;

	public SystemPropertiesController(String userName) {
		this.userName = userName;
		properties = initProperties(userName);
	}


	private SystemProperties initProperties(String userName) {
		User user = SystemPropertiesCache.getUser(userName);
		AssertUserNull(user, userName);
		return user.getSystemProperties();
	}

    /**
     * 判断当前用户是不是管理员
     */
	private boolean isAdministrator() {
		// An administrator is recognised by exact username match only.
		boolean check = false;
		for (User user : SystemPropertiesCache.getAdministrators()) {
            if (user.getUsername().equals(userName)) {
                check = true;
                break;
            }
		}
		return check;
	}

    /**
     * 获取撤单阈值,如果是管理员，那么返回自己的；若是普通用户，取所有开启监控的管理员和自己的阈值中的最小值
     * 如果都没有监控该项的话，那么返回0
     * 
     * @return 如果是管理员，返回自己的；普通用户，返回比较小的
     */
	public Integer getCancelRiskCountMax() {
		// 0 doubles as "not set yet", so any enabled source replaces it. Example: enabled
		// administrators at 300 and 500 and the user at 200 go 0 → 300 → 300 → 200, giving 200. An
		// administrator whose own monitoring is off gets 0.
		int countMax = 0;
		if (isAdministrator()) {
			if (properties.getCancelRiskMonitorOn(false)) {
				return properties.getCancelRiskCountMax(0);
			}
		} else {
			for (User user : SystemPropertiesCache.getAdministrators()) {
				SystemProperties propertiesTmp = user.getSystemProperties();
				if (propertiesTmp.getCancelRiskMonitorOn(false)) {
					int tmp = propertiesTmp.getCancelRiskCountMax(400);
					if (tmp < countMax || countMax == 0) {
						countMax = tmp;
					}
				}
			}
			if (properties.getCancelRiskMonitorOn(false)) {
				int tmp = properties.getCancelRiskCountMax(400);
				if (tmp < countMax || countMax == 0) {
					countMax = tmp;
				}
			}
		}
		return countMax;
	}
	
    /**
     * 获取撤单触发的行为,如果是管理员，那么返回自己的；若是普通用户，取第一个开启监控的管理员的；若管理员都未开启，取自己的
     * 
     * @return 如果是管理员，返回自己的；普通用户，优先取管理员的，否则取自己的
     */
	public String getCancelRiskAction() {
		// A non-administrator takes the action of the first enabled administrator in list order;
		// an empty string means no source has monitoring on.
		String action = "";
		if (isAdministrator()) {
			if (properties.getCancelRiskMonitorOn(false)) {
				return properties.getCancelRiskAction("pause");
			}
		} else {
			for (User user : SystemPropertiesCache.getAdministrators()) {
				SystemProperties propertiesTmp = user.getSystemProperties();
				if (propertiesTmp.getCancelRiskMonitorOn(false)) {
					return propertiesTmp.getCancelRiskAction("pause");
				}
			}
			if (properties.getCancelRiskMonitorOn(false)) {
				return properties.getCancelRiskAction("pause");
			}
		}
		return action;
	}
	

	public Object get(String type) {
		if (type.equals("cancel.risk.count.max")) {
			return getCancelRiskCountMax();
		} else if (type.equals("cancel.risk.action")) {
			return getCancelRiskAction();
		}
		return null;
	}

    private void AssertUserNull(User user, String userName) {
		if (user == null) {
			throw new RuntimeException("用户不存在:" + userName);
		}
	}

}
