package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;

import com.drasaza.market.common.AppSettings;
import com.drasaza.market.constants.UrlConfig;
import com.drasaza.market.data.entity.HomeListEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.HomeRequest;
import com.drasaza.market.http.request.EditUserAvatarRequest;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.EditUserInfoResponse;
import com.drasaza.market.http.response.HomeResponse;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.network.http.BaseEntity;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask.TaskError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The request pipeline (RequestManager, HttpRequestTask, entity parsing, message 3, response hooks) against a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    private static final String HOME = "{\"Code\":0,"
            + "\"AdData\":[{\"AppId\":7,\"Title\":\"Ad\",\"PackageName\":\"com.example.ad\"}],"
            + "\"recommendGame\":[{\"AppId\":8,\"Title\":\"Rec\",\"PackageName\":\"com.example.rec\"},"
            + "{\"AppId\":9,\"Title\":\"Self\",\"PackageName\":\"com.drasaza.market\"}],"
            + "\"Notice\":[{\"Title\":\"Hello\",\"Content\":\"World\"}]}";

    private Application app;
    private HttpServer server;
    private String savedBaseUrl;
    private final Map<String, String[]> replies = new ConcurrentHashMap<>();
    private final Map<String, String> seen = new ConcurrentHashMap<>();
    private final List<HttpResponse> received = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Other test classes in this JVM need UrlConfig to have read the stand-in's address first.
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        // RequestManager keeps the first test's context (and its receiver) in a static field.
        Field instance = RequestManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RequestManager.getInstance(app);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath().substring(1);
            seen.put(path, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
                    + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String[] reply = replies.getOrDefault(path, new String[]{"404", "none"});
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        savedBaseUrl = UrlConfig.baseUrl;
        UrlConfig.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        new ActionReceiver(app, new int[]{3}).setListener(msg -> received.add((HttpResponse) msg.obj));
    }

    @After
    public void tearDown() {
        UrlConfig.baseUrl = savedBaseUrl;
        server.stop(0);
    }

    private HttpResponse send(com.drasaza.market.util.network.http.RequestBuilder request, HttpResponse response) {
        RequestManager.execute(app, request, response);
        assertTrue(Backend.waitFor(() -> !received.isEmpty()));
        return received.get(0);
    }

    @Test
    public void homeReplyIsParsedBroadcastAndCached() throws Exception {
        replies.put("Home.aspx", new String[]{"200", HOME});
        HttpResponse reply = send(new HomeRequest(HomeListEntity.class, 5), new HomeResponse());

        assertEquals("GET versionCode=5 ", seen.get("Home.aspx"));
        assertEquals(TaskError.NONE, reply.getTaskError());
        HomeListEntity home = (HomeListEntity) reply.getBaseEntity();
        assertEquals(7, home.getAdApps().get(0).getAppId());
        // The market's own package is left out of every list.
        assertEquals(1, home.getmRecommendApps().size());
        assertEquals("Hello", home.getmNoticeEntity().getTitle());
        // HomeResponse keeps the raw reply for the next start; the reader rejoins lines with "\n".
        assertEquals(HOME + "\n", AppSettings.getHomeList(app));
        // The finished task is dropped from RequestManager's running list.
        Field tasks = RequestManager.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        assertTrue(((List<?>) tasks.get(RequestManager.getInstance(app))).isEmpty());
    }

    @Test
    public void postSendsTheParametersAsAFormBody() {
        replies.put("Login.aspx", new String[]{"200", "{\"Code\":2,\"Message\":\"密码错误\",\"Data\":{\"UserId\":\"u1\"}}"});
        HttpResponse reply = send(new LoginRequest(UserEntity.class, "张三", "a b", 5), new LoginResponse());

        String[] request = seen.get("Login.aspx").split(" ", 3);
        assertEquals("POST", request[0]);
        assertEquals("null", request[1]);
        assertTrue(request[2], request[2].contains("UserName=%E5%BC%A0%E4%B8%89") && request[2].contains("PassWord=a+b"));
        UserEntity user = (UserEntity) reply.getBaseEntity();
        assertEquals(2, user.getCode());
        assertEquals("密码错误", user.getMessage());
        assertEquals("u1", user.getUserId());
    }

    @Test
    public void multipartSendsTheFileAsOnePartThroughTheProxy() throws Exception {
        // The upload URLs are absolute; the JVM's proxy setting brings them to the test's server.
        String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            File avatar = new File(app.getCacheDir(), "avatar.png");
            Files.write(avatar.toPath(), new byte[]{1, 2, 3, 0, (byte) 0xff});
            replies.put("marketHandle.aspx", new String[]{"200", "{\"Code\":0,\"Avatar\":\"img/a.png\"}"});
            RequestManager.execute(app, new EditUserAvatarRequest(BaseEntity.class, avatar, "Avatar", "u 1"), new EditUserInfoResponse(), true);
            assertTrue(Backend.waitFor(() -> !received.isEmpty()));

            assertEquals("img/a.png", received.get(0).getBaseEntity().getAvatar());
            String request = seen.get("marketHandle.aspx");
            assertTrue(request, request.startsWith("POST Act=editUserAvatar&UserId=u+1 --"));
            assertTrue(request, request.contains("name=\"Avatar\"; filename=\"avatar.png\"\r\n"));
            assertTrue(request, request.contains("\r\n\r\n\u0001\u0002\u0003\u0000\ufffd\r\n--"));
        } finally {
            restore("http.proxyHost", host);
            restore("http.proxyPort", port);
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    @Test
    public void serverErrorIsReportedAndLeavesTheCache() {
        AppSettings.setHomeList(app, "cached");
        replies.put("Home.aspx", new String[]{"500", "boom"});
        HttpResponse reply = send(new HomeRequest(HomeListEntity.class, 5), new HomeResponse());

        assertEquals(TaskError.SERVER_NO_RESPONSE, reply.getTaskError());
        assertEquals(app.getString(R.string.service_exception), reply.getTaskErrorMessage());
        assertNull(reply.getBaseEntity());
        assertEquals("cached", AppSettings.getHomeList(app));
    }

    @Test
    public void malformedReplyIsADataException() {
        AppSettings.setHomeList(app, "cached");
        replies.put("Home.aspx", new String[]{"200", "<html>maintenance</html>"});
        HttpResponse reply = send(new HomeRequest(HomeListEntity.class, 5), new HomeResponse());

        assertEquals(TaskError.SERVER_DATA_EXCEPTION, reply.getTaskError());
        assertEquals(app.getString(R.string.service_data_exception), reply.getTaskErrorMessage());
        assertEquals("cached", AppSettings.getHomeList(app));
    }

    @Test
    public void noNetworkSendsNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        replies.put("Home.aspx", new String[]{"200", HOME});
        HttpResponse reply = send(new HomeRequest(HomeListEntity.class, 5), new HomeResponse());

        assertEquals(TaskError.NETWORK_NOT_OPEN, reply.getTaskError());
        assertEquals(app.getString(R.string.unavailable_network), reply.getTaskErrorMessage());
        assertTrue(seen.isEmpty());
    }
}
