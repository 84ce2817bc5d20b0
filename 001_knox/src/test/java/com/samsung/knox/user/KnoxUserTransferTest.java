/*
 * Pins down how KnoxUserTransfer maps employees and SSO attribute maps onto User, including how
 * the locale is chosen.
 */
package com.samsung.knox.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.samsung.knox.user.entity.Employee;
import com.samsung.knox.user.util.KnoxUserTransfer;
import com.samsung.user.entity.User;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class KnoxUserTransferTest {

    @Test
    void employeesBecomeUsersInOrder() {
        Employee hong = new Employee();
        hong.setEpId("EP001");
        hong.setUserId("gd.hong");
        hong.setFullName("Hong");
        hong.setEnSirName("HONG");
        hong.setOfficeAddress("Seoul");
        Employee kim = new Employee();
        kim.setEpId("EP002");

        // Employee fields map as epId to userId, userId to knoxId, fullName to userName, enSirName
        // to lastName and officeAddress to postalAddress. kim has only an epId and still yields a
        // user, and the array order is kept.
        List<User> users = KnoxUserTransfer.transfer(new Employee[] {hong, kim});

        assertEquals(2, users.size());
        assertEquals("EP001", users.get(0).getUserId());
        assertEquals("gd.hong", users.get(0).getKnoxId());
        assertEquals("Hong", users.get(0).getUserName());
        assertEquals("HONG", users.get(0).getLastName());
        assertEquals("Seoul", users.get(0).getPostalAddress());
        assertEquals("EP002", users.get(1).getUserId());
    }

    @Test
    void ssoDataBecomesAUser() {
        // The SSO name becomes the display name, and a map without an email leaves the email null.
        User user = KnoxUserTransfer.transferBySsoData(Map.of(KnoxUserTransfer.EP_ID, "EP001", KnoxUserTransfer.LOGIN_ID, "gd.hong",
                KnoxUserTransfer.NAME, "Hong", KnoxUserTransfer.DEPARTMENT_CODE, "D1", KnoxUserTransfer.LOCALE, "en-GB"));

        assertEquals("EP001", user.getUserId());
        assertEquals("gd.hong", user.getKnoxId());
        assertEquals("Hong", user.getDisplayName());
        assertEquals("D1", user.getDeptCode());
        // en-GB becomes en_US because only the first two letters count, as the next test shows.
        assertEquals("en_US", user.getLanguage());
        assertNull(user.getEmail());
        assertFalse(user.isExternalUser());
    }

    @Test
    void localeIsChosenByItsFirstTwoLetters() {
        String key = KnoxUserTransfer.LOCALE;
        // The first two letters pick the locale: ko, en and zh map to ko_KR, en_US and zh_CN
        // whatever follows them.
        assertEquals("ko_KR", KnoxUserTransfer.findLocaleSSOData(Map.of(key, "ko"), key));
        assertEquals("en_US", KnoxUserTransfer.findLocaleSSOData(Map.of(key, "en-GB"), key));
        assertEquals("zh_CN", KnoxUserTransfer.findLocaleSSOData(Map.of(key, "zh_TW"), key));
        // The match is case-sensitive, so EN falls back to ko_KR. An unlisted language, a
        // one-letter value and a missing key fall back to ko_KR as well.
        assertEquals("ko_KR", KnoxUserTransfer.findLocaleSSOData(Map.of(key, "EN"), key));
        assertEquals("ko_KR", KnoxUserTransfer.findLocaleSSOData(Map.of(key, "ja"), key));
        assertEquals("ko_KR", KnoxUserTransfer.findLocaleSSOData(Map.of(key, "e"), key));
        assertEquals("ko_KR", KnoxUserTransfer.findLocaleSSOData(Map.of(), key));
    }
}
