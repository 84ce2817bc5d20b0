package com.samsung.authentication;

import com.samsung.knox.user.util.KnoxUserTransfer;
import com.samsung.user.entity.User;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Stand-in for the sign-in service: the signed-in user is read from the SSO headers of the
 * current request, named by the KnoxUserTransfer constants.
 */
public class Account {

	private Account() {
	}

	/**
	 * @return the current user, or null when no request is bound or it carries no EP_LOGINID
	 */
	public static User currentUser() {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			return null;
		}
		HttpServletRequest request = attributes.getRequest();
		if (request.getHeader(KnoxUserTransfer.LOGIN_ID) == null) {
			return null;
		}

		Map<String, String> ssoData = new HashMap<>();
		for (String name : Collections.list(request.getHeaderNames())) {
			ssoData.put(name.toUpperCase(), request.getHeader(name));
		}

		User user = KnoxUserTransfer.transferBySsoData(ssoData);
		user.setServerLocation(ssoData.get(KnoxUserTransfer.SERVER_LOCATION));
		return user;
	}
}
