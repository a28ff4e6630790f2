/*
 * Tests the credit app's service layer against a CreditApiServer that is created in setUp, used as
 * the HTTP proxy and stopped in tearDown. One test takes a user from registration through SMS
 * codes, login, profile edits, password and phone changes, then ID and face checks, reading the
 * status back each time. The others check the credit calls, the error values returned once the
 * server is down, and the version lookup when the proxy points at an HTML page.
 */
package com.garlator.credit.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalvavex.szt.FaceTestSupport;
import com.garlator.credit.data.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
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
        // A new server for each test, so users registered in one test do not exist in the next.
        mServer = new CreditApiServer();
        mServer.useAsProxy();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Registers and logs in a user; returns the token. */
    public static String newUser(String phone, String password) {
        // Registering needs an SMS code of type 1 for that phone. ret 0 means success, and the
        // login token is then used for later calls.
        assertEquals(0, UserService.userRegister(phone, password, SMSService.send(phone, 1).getCode()).getRet());
        return UserService.userLogin(phone, password).getToken();
    }

    private static UserInfo query(String token) {
        return UserService.userQuery(token).getUserInfo();
    }

    @Test
    public void userServiceMovesAUserFromRegisterToFaceAuth() {
        String token = newUser("13800000001", "pw");
        assertEquals("手机号或密码错误", UserService.userLogin("13800000001", "wrong").getMessage());
        // A wrong password gives the phone-or-password error message, and a newly registered user
        // has authStatus "1".
        assertEquals("1", query(token).authStatus);

        // Updates are a list of maps, each naming one field under "key" and its new value under
        // "value".
        Map<String, String> nick = new HashMap<String, String>();
        nick.put("key", "nickName");
        nick.put("value", "小明");
        assertEquals(0, UserService.userUpdate(token, Collections.singletonList(nick)).getRet());
        assertEquals("小明", query(token).nickName);

        assertEquals(0, UserService.userChangePwd(token, "pw", "pw2").getRet());
        assertEquals(0, UserService.userLogin("13800000001", "pw2").getRet());
        // Recovery uses SMS type 2. Changing the phone uses type 3 and needs a code for both the
        // old and the new number.
        String code = SMSService.send("13800000001", 2).getCode();
        assertEquals(0, UserService.userRecoverPwd("13800000001", "pw3", code).getRet());
        assertEquals(0, UserService.userLogin("13800000001", "pw3").getRet());

        String oldCode = SMSService.send("13800000001", 3).getCode();
        String newCode = SMSService.send("13900000002", 3).getCode();
        assertEquals(0, UserService.userChangePhone(token, "13800000001", "13900000002", oldCode, newCode).getRet());
        assertEquals("13900000002", query(token).phone);

        assertEquals(0, UserService.authID(token, "张三", "11010519491231002X").getRet());
        assertEquals("张三", query(token).userName);
        assertEquals(0, UserService.authFace(token, "张三", "11010519491231002X", FaceTestSupport.passedTemplate()).getRet());
        // After the ID and face checks the status moves from "1" to "3".
        assertEquals("3", query(token).authStatus);
    }

    @Test
    public void creditPageReportAndVersion() {
        String token = newUser("13800000003", "pw");
        assertEquals("http://203.0.113.10/pages/punish", CreditService.getPunishUrl());
        UserService.authID(token, "李四", "110105194912310021");
        UserService.authFace(token, "李四", "110105194912310021", FaceTestSupport.passedTemplate());
        byte[] report = CreditService.getCreditReport(token, "1");
        // Masking with 0xFF turns the signed first byte into 0 to 255 so it can be compared with
        // 0x89.
        assertEquals(0x89, report[0] & 0xFF);
        assertNotNull(VersionService.getVersion());

        // Once the server is stopped, getPunishUrl gives null and login returns ret 10000 instead
        // of throwing.
        mServer.stop();
        assertNull(CreditService.getPunishUrl());
        assertEquals(10000, UserService.userLogin("13800000003", "pw").getRet());
    }

    @Test
    public void versionOfAnErrorPageIsNone() throws Exception {
        HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html>error</html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Pointing http.proxyPort at this page routes the version request there, and an HTML reply
        // yields null.
        System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
        try {
            assertNull(VersionService.getVersion());
        } finally {
            page.stop(0);
        }
    }
}
