/*
 * Lombok data holder for a user. Account.currentUser builds one per request from the upper-cased
 * request headers and then sets serverLocation from the same header map.
 */
package com.samsung.user.entity;

import java.util.Date;

import lombok.Data;

/**
 * 사용자 정보
 *
 */
@Data
public class User {
	private String userId;				// EP ID
	private String knoxId;				// 로그인 ID
	private String empNo;				// 사번
	private String userName;
	private String userNameEn;
	private String displayName;
	private String lastName;
	private String firstName;
	private String nickName;
	private String email;
	private String mobile;
	private String compTel;
	private String description;
	private String serverLocation;		// 거점 (GB, US, KR)
	private String titleNumber;
	private String compName;
	private String compNameEn;
	private String compCode;
	private String deptName;
	private String deptNameEn;
	private String deptCode;
	private String grdName;
	private String grdNameEn;
	private String grdCode;
	private String postalAddress;
	private String recentLoginIp;
	private String language;
	/**
	 * Primitive booleans default to false when nothing sets them, whereas the String and Date
	 * fields stay null.
	 */
	private boolean activeFlag;
	private boolean externalUser;
	private Date lastModDatetime;
	private Date recentLoginDatetime;
	private Date firstRegDatetime;
}
