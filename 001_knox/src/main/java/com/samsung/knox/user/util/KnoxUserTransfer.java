/*
 * Maps user data from two sources onto the shared User entity: transfer copies fields of Employee
 * records such as those the employee lookups return, and transferBySsoData reads a login map keyed
 * by the EP_ constants. The SSO path also derives the language from the locale value through
 * findLocaleSSOData, which reduces it to one of three locale codes with ko_KR as fallback. All
 * methods are static and nothing is kept between calls.
 */
package com.samsung.knox.user.util;

import com.samsung.knox.user.entity.Employee;
import com.samsung.user.entity.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * KnoxUserTransfer
 * 
 */
public class KnoxUserTransfer {

    /**
     * Keys of the map passed to transferBySsoData; only some are read there, and each value read
     * is copied as is.
     */
    public static final String LOGIN_ID = "EP_LOGINID";
    public static final String LOCALE = "EP_LOCALE";
    public static final String TIMEZONE = "EP_TIMEZONE";
    public static final String NAME ="EP_USERNAME";
    public static final String NAME_EN ="EP_USERNAME_EN";
    public static final String NICKNAME = "EP_NICKNAME";
    public static final String POSITION_NAME = "EP_GRDNAME";
    public static final String POSITION_CODE = "EP_GRDID";
    public static final String COMPANY_NAME = "EP_COMPNAME";
    public static final String COMPANY_CODE = "EP_COMPID";
    public static final String DEPARTMENT_NAME = "EP_DEPTNAME";
    public static final String DEPARTMENT_NAME_EN = "EP_DEPTNAME_EN";
    public static final String DEPARTMENT_CODE = "EP_DEPTID";
    public static final String COMPANY_PHONE = "EP_COMPTEL";
    public static final String CELL_PHONE = "EP_MOBILE";
    public static final String MAIL = "EP_MAIL";
    public static final String EP_ID = "EP_USERID";
    public static final String LANGUAGE = "EP_PREFERREDLANGUAGE";
    public static final String EMPLOYEE_NUMBER = "EP_SABUN";
    public static final String COMPANY_NAME_EN = "EP_COMPNAME_EN";
    public static final String POSITION_NAME_EN = "EP_GRDNAME_EN";
    public static final String COMPNAME = "EP_COMPNAME";
    public static final String LOGIN_IP = "EP_LOGINIP";
    public static final String TIMEZONEID = "EP_TIMEZONEID";
    public static final String SERVER_LOCATION = "SERVER_LOCATION";

    /**
     * Private so this holder of static helpers cannot be instantiated from outside.
     */
    private KnoxUserTransfer() {
        // Do nothing
    }

    /**
     * Builds one new User per employee, in array order; an empty array gives an empty list and a
     * null array throws NullPointerException at the loop.
     */
    public static List<User> transfer(Employee[] employees) {
        List<User> userList = new ArrayList<>();
        for (Employee employee : employees) {
            User user = new User();
            // The employee's epId becomes the User's userId, and its userId becomes the knoxId.
            user.setUserId(employee.getEpId());
            user.setEmpNo(employee.getEmployeeNumber());
            user.setKnoxId(employee.getUserId());
            user.setUserName(employee.getFullName());
            user.setUserNameEn(employee.getEnFullName());
            // The last name is taken from the English surname field, while the first name comes
            // from givenName.
            user.setLastName(employee.getEnSirName());
            user.setFirstName(employee.getGivenName());
            user.setEmail(employee.getEmailAddress());
            user.setMobile(employee.getMobile());
            user.setNickName(employee.getNickName());
            user.setDescription(employee.getDescription());
            user.setServerLocation(employee.getServerLocation());
            user.setTitleNumber(employee.getTitleCode());
            user.setCompName(employee.getCompanyName());
            user.setCompCode(employee.getCompanyCode());
            user.setCompNameEn(employee.getEnCompanyName());
            user.setDeptName(employee.getDepartmentName());
            user.setDeptCode(employee.getDepartmentCode());
            user.setDeptNameEn(employee.getEnDepartmentName());
            user.setGrdName(employee.getGradeName());
            user.setGrdNameEn(employee.getEnGradeName());
            // A null part adds nothing, and with both parts null the address stays null.
            user.setPostalAddress(StringUtils.trimToNull(StringUtils.defaultString(employee.getOfficeAddress()) + " " + StringUtils.defaultString(employee.getOfficeDetailAddress())));
            user.setCompTel(employee.getOfficeTelNumber());
            userList.add(user);
        }
        return userList;
    }

	/**
	 * SSO로 넘어온 사용자정보를 UserInfo Object에 mapping
	 * @param hashMapUserInfo - SSO로 넘어온 사용자 정보 hasmap
	 * @return
	 */
	public static User transferBySsoData(Map<String, String> hashMapUserInfo)
	{
		// Builds a User straight from the map; any absent key leaves the matching field null, and
		// a null map throws NullPointerException.
		User userInfo = new User();
		
		//------------------------ SSO 사용자 정보에 있는 정보 -----------------------------------------------------------//
		userInfo.setUserId(hashMapUserInfo.get(EP_ID));
		userInfo.setKnoxId(hashMapUserInfo.get(LOGIN_ID));
		// A user built from login data always starts with activeFlag false, and externalUser is
		// set false below.
		userInfo.setActiveFlag(false);
		userInfo.setUserName(hashMapUserInfo.get(NAME));
		userInfo.setUserNameEn(hashMapUserInfo.get(NAME_EN));
		// The display name reads the same key as the user name, so both hold the same value.
		userInfo.setDisplayName(hashMapUserInfo.get(NAME));
		userInfo.setEmpNo(hashMapUserInfo.get(EMPLOYEE_NUMBER));
		userInfo.setCompName(hashMapUserInfo.get(COMPANY_NAME));
		userInfo.setCompNameEn(hashMapUserInfo.get(COMPANY_NAME_EN));
		userInfo.setCompCode(hashMapUserInfo.get(COMPANY_CODE));
		userInfo.setDeptName(hashMapUserInfo.get(DEPARTMENT_NAME));
		userInfo.setDeptNameEn(hashMapUserInfo.get(DEPARTMENT_NAME_EN));
		userInfo.setDeptCode(hashMapUserInfo.get(DEPARTMENT_CODE));
		userInfo.setGrdName(hashMapUserInfo.get(POSITION_NAME));
		userInfo.setGrdNameEn(hashMapUserInfo.get(POSITION_NAME_EN));
		userInfo.setGrdCode(hashMapUserInfo.get(POSITION_CODE));
		userInfo.setCompTel(hashMapUserInfo.get(COMPANY_PHONE));
		userInfo.setMobile(hashMapUserInfo.get(CELL_PHONE));
		userInfo.setEmail(hashMapUserInfo.get(MAIL));
		userInfo.setRecentLoginIp(hashMapUserInfo.get(LOGIN_IP));
		userInfo.setExternalUser(false);
		
		// Each timestamp is its own new Date(), so the three may differ by a millisecond or so.
		userInfo.setLastModDatetime(new Date());
		userInfo.setRecentLoginDatetime(new Date());
		userInfo.setFirstRegDatetime(new Date());
		// The language is not copied from the LANGUAGE key but derived from LOCALE, e.g. a locale
		// value of en_GB gives en_US.
		userInfo.setLanguage(findLocaleSSOData(hashMapUserInfo, LOCALE));		
		
		return userInfo;
	}
    
	/**
	 * 인증서버를 통해 전달된 로케일 정보 가져오기.    
	 * @param name 로케일 정보의 key
	 * @return
	 */
	public static String findLocaleSSOData(Map<String, String> hashMapUserInfo, String name) {
		
		// Only the first two characters count: ko, en and zh map to ko_KR, en_US and zh_CN, so
		// zh_TW gives zh_CN; anything else, including a missing key or a one-character value,
		// returns ko_KR.
		String langVal = hashMapUserInfo.get(name);
		String language = null; 
		
		// The length guard keeps substring(0, 2) from throwing StringIndexOutOfBoundsException on
		// a one-character value.
		if(StringUtils.isNotEmpty(langVal) && langVal.length() >= 2 ) {
			
			language = langVal.substring(0, 2);
			
			// The comparison is case-sensitive, so EN_US falls through to ko_KR.
			if(StringUtils.equals("ko", language)) {
				return language + "_KR";
			} else if (StringUtils.equals("en", language)) {
				return language + "_US";
			} else if(StringUtils.equals("zh", language)) {
				return language + "_CN";
			}
		}
		
		return "ko_KR";
	}

}
