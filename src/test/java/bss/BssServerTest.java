package bss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The stand-in backend's rules that the app's jobs rest on.
public class BssServerTest {
    private BssServer server;
    private final HttpClient http = HttpClient.newHttpClient();
    private int status;

    @Before
    public void start() throws Exception {
        server = new BssServer(0).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + BssServer.BASE + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (token != null) request.header("Authorization", token);
        HttpResponse<String> response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        status = response.statusCode();
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }

    private String login(String phone) throws Exception {
        call("GET", "verify/send?telNumber=" + phone, null, null);
        JsonObject answer = call("POST", "user/login", null,
                "{\"account\":\"" + phone + "\",\"loginType\":\"0\",\"verifyCode\":\"" + server.lastCode(phone) + "\"}");
        assertEquals("200", answer.get("code").getAsString());
        return answer.getAsJsonObject("data").get("token").getAsString();
    }

    @Test
    public void wrongCodeIsRefusedAndTheSentOneSignsUp() throws Exception {
        call("GET", "verify/send?telNumber=13800000001", null, null);
        String code = server.lastCode("13800000001");
        String wrong = code.equals("000000") ? "111111" : "000000";
        JsonObject refused = call("POST", "user/login", null, "{\"account\":\"13800000001\",\"loginType\":\"0\",\"verifyCode\":\"" + wrong + "\"}");
        assertEquals("001.002", refused.get("code").getAsString());
        assertEquals(false, call("GET", "user/register/13800000001/check", null, null).get("data").getAsBoolean());
        JsonObject ok = call("POST", "user/login", null, "{\"account\":\"13800000001\",\"loginType\":\"0\",\"verifyCode\":\"" + code + "\"}");
        assertEquals("200", ok.get("code").getAsString());
        assertEquals(true, call("GET", "user/register/13800000001/check", null, null).get("data").getAsBoolean());
    }

    @Test
    public void unknownTokenIs508() throws Exception {
        call("GET", "coupons", "Bearer nobody", null);
        assertEquals(508, status);
        call("GET", "coupons", login("13800000002"), null);
        assertEquals(200, status);
    }

    @Test
    public void planComesOnlyFromAPaidBill() throws Exception {
        String token = login("13800000003");
        call("GET", "serve-account-region", token, null);
        assertEquals(501, status);
        String bill = "{\"payChannel\":\"1\",\"pricePackageId\":1,\"pricePackageNum\":1,\"regionConfigId\":\"101\",\"couponId\":\"\"}";
        String billId = call("POST", "bill/new-pay", token, bill).getAsJsonObject("data").get("billId").getAsString();
        call("GET", "bill/payment?billId=" + billId + "&clientPayStatus=4000", token, null);
        call("GET", "serve-account-region", token, null);
        assertEquals(501, status);
        call("GET", "bill/payment?billId=" + billId + "&clientPayStatus=0", token, null);
        JsonObject vpn = call("GET", "serve-account-region", token, null).getAsJsonObject("data");
        assertEquals(200, status);
        assertEquals("1", vpn.getAsJsonObject("serveAccountDTO").getAsJsonObject("userDTO").get("serviceFlag").getAsString());
        assertEquals("101", vpn.getAsJsonObject("regionConfigDTO").get("id").getAsString());
        assertNotNull(vpn.getAsJsonObject("serveAccountDTO").getAsJsonObject("nodeAccountDTO").get("account"));
    }
}
