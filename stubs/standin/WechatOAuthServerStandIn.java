// Stand-in for WeChat's OAuth server (a sign-in service, not rebuilt): HTTPS on 127.0.0.1:443
// answering /sns/oauth2/access_token and /sns/userinfo from the registered apps, the codes it issued
// through the WeChat app stand-in and the tokens it gave; anything else gets a WeChat-style
// {errcode, errmsg}. stubs/hosts and the trust store stubs/weixin.p12 point api.weixin.qq.com here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatOAuthServerStandIn {
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Map<String, Object[]> codes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();

    public WechatOAuthServerStandIn() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/sns/", this::handle);
        server.start();
    }

    public void registerApp(String appId, String secret) {
        secrets.put(appId, secret);
    }

    /** The user approved appId in the WeChat app: a one-time code for that user. */
    public String authorize(String appId, JSONObject user) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new Object[]{appId, user});
        return code;
    }

    private void handle(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        try {
            String path = exchange.getRequestURI().getPath();
            JSONObject answer = path.equals("/sns/oauth2/access_token") ? accessToken(query)
                    : path.equals("/sns/userinfo") ? userInfo(query) : error(40066, "invalid url");
            HelpBackendStandIn.reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            HelpBackendStandIn.reply(exchange, 500, e.toString());
        }
    }

    private JSONObject accessToken(Map<String, String> query) throws JSONException {
        String appId = query.getOrDefault("appid", "");
        if (!secrets.containsKey(appId)) {
            return error(40013, "invalid appid");
        }
        if (!secrets.get(appId).equals(query.get("secret"))) {
            return error(40125, "invalid appsecret");
        }
        Object[] grant = codes.remove(query.getOrDefault("code", ""));
        if (!"authorization_code".equals(query.get("grant_type")) || grant == null || !appId.equals(grant[0])) {
            return error(40029, "invalid code");
        }
        JSONObject user = (JSONObject) grant[1];
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return new JSONObject().put("access_token", token).put("expires_in", 7200)
                .put("refresh_token", UUID.randomUUID().toString()).put("openid", user.getString("openid"))
                .put("scope", "snsapi_userinfo").put("unionid", user.getString("unionid"));
    }

    private JSONObject userInfo(Map<String, String> query) throws JSONException {
        JSONObject user = tokens.get(query.getOrDefault("access_token", ""));
        if (user == null || !user.getString("openid").equals(query.get("openid"))) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        return user;
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }
}
