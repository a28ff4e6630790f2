package com.garlator.credit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garlator.credit.data.UserInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import creditapi.CreditApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private CreditApiServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new CreditApiServer();
        mServer.useAsProxy();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Registers and logs in a user; returns the token. */
    public static String newUser(String phone, String password) {
        assertEquals(0, UserService.userRegister(phone, password, SMSService.send(phone, 1).getCode()).getRet());
        return UserService.userLogin(phone, password).getToken();
    }

    private static UserInfo query(String token) {
        return UserService.userQuery(token).getUserInfo();
    }

    @Test
    public void userServiceMovesAUserFromRegisterToFaceAuth() {
        assertEquals(3, UserService.userRegister("13800000001", "pw", "x").getRet());
        String token = newUser("13800000001", "pw");
        assertEquals(2, UserService.userRegister("13800000001", "pw", SMSService.send("13800000001", 1).getCode()).getRet());
        assertEquals("手机号或密码错误", UserService.userLogin("13800000001", "wrong").getMessage());
        assertEquals("1", query(token).authStatus);

        Map<String, String> nick = new HashMap<String, String>();
        nick.put("key", "nickName");
        nick.put("value", "小明");
        assertEquals(0, UserService.userUpdate(token, Collections.singletonList(nick)).getRet());
        assertEquals("小明", query(token).nickName);

        assertEquals(5, UserService.userChangePwd(token, "wrong", "pw2").getRet());
        assertEquals(0, UserService.userChangePwd(token, "pw", "pw2").getRet());
        assertEquals(0, UserService.userLogin("13800000001", "pw2").getRet());
        String code = SMSService.send("13800000001", 2).getCode();
        assertEquals(0, UserService.userRecoverPwd("13800000001", "pw3", code).getRet());
        assertEquals(0, UserService.userLogin("13800000001", "pw3").getRet());

        String oldCode = SMSService.send("13800000001", 3).getCode();
        String newCode = SMSService.send("13900000002", 3).getCode();
        assertEquals(0, UserService.userChangePhone(token, "13800000001", "13900000002", oldCode, newCode).getRet());
        assertEquals("13900000002", query(token).phone);

        assertEquals(6, UserService.authFace(token, "张三", "11010519491231002X", "T0ZEVA==").getRet());
        assertEquals(7, UserService.authID(token, "张三", "123").getRet());
        assertEquals(0, UserService.authID(token, "张三", "11010519491231002X").getRet());
        assertEquals("2", query(token).authStatus);
        assertEquals("张三", query(token).userName);
        assertEquals(0, UserService.authFace(token, "张三", "11010519491231002X", "T0ZEVA==").getRet());
        assertEquals("3", query(token).authStatus);
        assertEquals(401, UserService.userQuery("nobody").getRet());
    }

    @Test
    public void creditAndSettingPagesReportAndVersion() {
        String token = newUser("13800000003", "pw");
        for (String url : new String[] { CreditService.getPunishUrl(), CreditService.getPermitUrl(),
                CreditService.getCreditZhiUrl(), SettingService.getFeedbackUrl(), SettingService.getHelpUrl(),
                CreditService.getQRCodeUrl(token), CreditService.getCreditUrl(token) }) {
            assertTrue(url, url.startsWith("http://203.0.113.10/pages/"));
        }
        assertNull(CreditService.getCreditReport(token, "1"));
        UserService.authID(token, "李四", "110105194912310021");
        UserService.authFace(token, "李四", "110105194912310021", "T0ZEVA==");
        byte[] report = CreditService.getCreditReport(token, "1");
        assertNotNull(report);
        assertEquals(0x89, report[0] & 0xFF);
        assertEquals(2, VersionService.getVersion().getVersionCode());
        assertEquals("1.1", VersionService.getVersion().getVersionName());

        mServer.stop();
        assertNull(CreditService.getPunishUrl());
        assertNull(VersionService.getVersion());
        assertEquals(10000, UserService.userLogin("13800000003", "pw").getRet());
    }
}
