package creditapi;

import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the credit API server that the app's URLs name (a fixed address that can't be
 * reached here). A small working replacement on 127.0.0.1 that keeps users, SMS codes, tokens and
 * auth status in memory and serves the endpoints the services call. useAsProxy() points the JVM's
 * standard proxy settings (http.proxyHost/http.proxyPort) at it, so the app's requests for the
 * fixed address arrive here.
 */
public class CreditApiServer implements HttpHandler {
    private static final String HOST = "http://203.0.113.10";
    private static final String[] USER_FIELDS = { "userId", "userName", "nickName", "userType", "idNo",
            "email", "phone", "company", "province", "city", "address", "logo", "industryCode",
            "authStatus", "createTime" };

    private final HttpServer mServer;
    private final Map<String, String> mCodes = new HashMap<String, String>();
    private final Map<String, Map<String, String>> mUsers = new HashMap<String, Map<String, String>>();
    private final Map<String, String> mPasswords = new HashMap<String, String>();
    private final Map<String, String> mTokens = new HashMap<String, String>();
    private final Random mRandom = new Random();

    public CreditApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** Stops the server; the proxy settings stay on its closed port, so nothing reaches the fixed address. */
    public void stop() {
        mServer.stop(0);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            String token = exchange.getRequestHeaders().getFirst("token");
            Map<String, String> user = token == null ? null : mUsers.get(mTokens.get(URLDecoder.decode(token, "UTF-8")));
            if (path.startsWith("/pages/")) {
                reply(exchange, 200, "text/html; charset=utf-8",
                        ("<html><body><h1>" + path.substring(7) + "</h1></body></html>").getBytes("UTF-8"));
            } else if (path.equals("/v1/credit/report/query")) {
                if (user == null || !"3".equals(user.get("authStatus"))) {
                    reply(exchange, 403, "text/plain", new byte[0]);
                } else if (!"1".equals(form(body).optString("id"))) {
                    // only report 1, the personal report, is kept
                    reply(exchange, 404, "text/plain", new byte[0]);
                } else {
                    reply(exchange, 200, "image/png", reportImage(user));
                }
            } else {
                JSONObject json = exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/json")
                        ? new JSONObject(body.length() == 0 ? "{}" : body) : form(body);
                reply(exchange, 200, "application/json; charset=utf-8",
                        api(path, json, user).toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private JSONObject api(String path, JSONObject p, Map<String, String> user) throws Exception {
        if (path.equals("/v1/sms/send")) {
            String code = String.format("%06d", mRandom.nextInt(1000000));
            mCodes.put(p.optString("phone"), code);
            return ok(new JSONObject().put("code", code));
        } else if (path.equals("/v1/user/register")) {
            String phone = p.optString("phone");
            if (mUsers.containsKey(phone)) {
                return result(2, "该手机号已注册");
            }
            if (!useCode(phone, p.optString("code"))) {
                return result(3, "验证码错误");
            }
            Map<String, String> newUser = new LinkedHashMap<String, String>();
            for (String field : USER_FIELDS) {
                newUser.put(field, "");
            }
            newUser.put("userId", String.valueOf(mUsers.size() + 1));
            newUser.put("phone", phone);
            newUser.put("userType", "1");
            newUser.put("authStatus", "1");
            newUser.put("createTime", String.valueOf(System.currentTimeMillis()));
            mUsers.put(phone, newUser);
            mPasswords.put(phone, p.optString("password"));
            return result(0, "注册成功");
        } else if (path.equals("/v1/user/login")) {
            String phone = p.optString("phone");
            if (!mUsers.containsKey(phone) || !mPasswords.get(phone).equals(p.optString("password"))) {
                return result(4, "手机号或密码错误");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            mTokens.put(token, phone);
            return ok(new JSONObject().put("token", token));
        } else if (path.equals("/v1/user/recoverpwd")) {
            String phone = p.optString("phone");
            if (!mUsers.containsKey(phone) || !useCode(phone, p.optString("code"))) {
                return result(3, "验证码错误");
            }
            mPasswords.put(phone, p.optString("password"));
            return result(0, "密码已重置");
        } else if (path.startsWith("/v1/html5/")) {
            return ok(new JSONObject().put("url", HOST + "/pages/" + path.substring(10)));
        } else if (path.equals("/v1/base/version")) {
            return ok(new JSONObject().put("versionCode", "2").put("versionName", enc("1.1"))
                    .put("url", enc(HOST + "/pages/download")).put("description", enc("新版本")));
        }
        if (user == null) {
            return result(401, "请先登录");
        }
        String phone = user.get("phone");
        if (path.equals("/v1/user/query")) {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> field : user.entrySet()) {
                data.put(field.getKey(), enc(field.getValue()));
            }
            return ok(data);
        } else if (path.equals("/v1/user/update")) {
            for (java.util.Iterator<String> keys = p.keys(); keys.hasNext();) {
                String key = keys.next();
                if (user.containsKey(key) && !key.equals("phone") && !key.equals("authStatus")) {
                    user.put(key, URLDecoder.decode(p.getString(key), "UTF-8"));
                }
            }
            return result(0, "修改成功");
        } else if (path.equals("/v1/user/changepwd")) {
            if (!mPasswords.get(phone).equals(p.optString("oldPassword"))) {
                return result(5, "原密码错误");
            }
            mPasswords.put(phone, p.optString("newPassword"));
            return result(0, "密码已修改");
        } else if (path.equals("/v1/user/changephone")) {
            String newPhone = p.optString("newPhone");
            if (!phone.equals(p.optString("oldPhone")) || mUsers.containsKey(newPhone)
                    || !useCode(phone, p.optString("oldCode")) || !useCode(newPhone, p.optString("newCode"))) {
                return result(3, "验证码错误");
            }
            mUsers.remove(phone);
            mUsers.put(newPhone, user);
            mPasswords.put(newPhone, mPasswords.remove(phone));
            user.put("phone", newPhone);
            for (Map.Entry<String, String> t : mTokens.entrySet()) {
                if (t.getValue().equals(phone)) {
                    t.setValue(newPhone);
                }
            }
            return result(0, "手机号已修改");
        } else if (path.equals("/v1/auth/id")) {
            String idNo = p.optString("idNo");
            if (!"1".equals(user.get("authStatus"))) {
                return result(6, "已经实名认证");
            }
            if (p.optString("userName").length() == 0 || !idNo.matches("\\d{17}[\\dXx]")) {
                return result(7, "姓名或身份证号不正确");
            }
            user.put("userName", p.optString("userName"));
            user.put("idNo", idNo);
            user.put("authStatus", "2");
            return result(0, "实名认证成功");
        } else if (path.equals("/v1/auth/face")) {
            if (!"2".equals(user.get("authStatus"))) {
                return result(6, "请先实名认证");
            }
            String photo = URLDecoder.decode(p.optString("facePhoto"), "UTF-8");
            if (!user.get("idNo").equals(URLDecoder.decode(p.optString("idNo"), "UTF-8"))
                    || !passedCheck(java.util.Base64.getMimeDecoder().decode(photo))) {
                return result(8, "人脸验证失败");
            }
            user.put("authStatus", "3");
            return result(0, "人脸验证成功");
        } else if (path.equals("/v1/credit/url") || path.equals("/v1/credit/report/qrcodeurl")) {
            return ok(new JSONObject().put("url", HOST + "/pages/report-" + user.get("userId")));
        }
        return result(404, "未知接口");
    }

    /**
     * Judges the face engine's template ("OFDT", the self photo, the number of moves, the photos):
     * a passed check has a self photo and as many moves as more done actions than failed ones need.
     */
    private static boolean passedCheck(byte[] template) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(template));
            byte[] magic = new byte[4];
            in.readFully(magic);
            int self = in.readInt();
            boolean hasSelf = self > 0 && in.skipBytes(self) == self;
            int moves = in.readInt();
            return "OFDT".equals(new String(magic, "ISO-8859-1")) && hasSelf
                    && moves >= (BodyCheckFlowInstance.ACTION_NUM / 2 + 1) * BodyCheckFlowInstance.TARGET_COUNT;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean useCode(String phone, String code) {
        return code.length() > 0 && code.equals(mCodes.remove(phone));
    }

    /** The report: an image whose size and colour are made from the user's own data. */
    private static byte[] reportImage(Map<String, String> user) throws IOException {
        BufferedImage image = new BufferedImage(120, 60 + user.get("idNo").length(), BufferedImage.TYPE_INT_RGB);
        Color color = new Color(user.get("phone").hashCode() & 0xFFFFFF);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, y < 10 ? 0xFFFFFF : color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "").put("data", data);
    }

    private static JSONObject result(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", enc(msg));
    }

    private static String enc(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static JSONObject form(String body) throws Exception {
        JSONObject json = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                json.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return json;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
