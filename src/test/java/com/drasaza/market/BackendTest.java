package com.drasaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drasaza.market.data.entity.CommentEntity;
import com.drasaza.market.data.entity.CommentListEntity;
import com.drasaza.market.data.entity.UserEntity;
import com.drasaza.market.http.request.AddCommentRequest;
import com.drasaza.market.http.request.CommentListRequest;
import com.drasaza.market.http.request.LoginRequest;
import com.drasaza.market.http.response.CommentsResponse;
import com.drasaza.market.http.response.DocommentResponse;
import com.drasaza.market.http.response.LoginResponse;
import com.drasaza.market.util.broadcast.ActionReceiver;
import com.drasaza.market.util.network.http.HttpResponse;
import com.drasaza.market.util.network.http.RequestBuilder;
import com.drasaza.market.util.network.http.RequestManager;
import com.drasaza.market.util.thread.AsyncTask.TaskError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The app's request classes through RequestManager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private Application app;
    private final List<HttpResponse> received = new ArrayList<>();

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        new ActionReceiver(app, new int[]{3}).setListener(msg -> received.add((HttpResponse) msg.obj));
    }

    private <T extends HttpResponse> T send(RequestBuilder request, T response) {
        received.clear();
        RequestManager.execute(app, request, response);
        assertTrue(Backend.waitFor(() -> received.contains(response)));
        assertEquals(TaskError.NONE, response.getTaskError());
        return response;
    }

    private UserEntity login(String user, String password) {
        return (UserEntity) send(new LoginRequest(UserEntity.class, user, password, 1), new LoginResponse()).getBaseEntity();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneAccepted() {
        UserEntity refused = login("tester", "wrong");
        assertFalse(refused.getCode() == 0);
        assertEquals("用户名或密码错误", refused.getMessage());

        UserEntity user = login("tester", "test123");
        assertEquals(0, user.getCode());
        assertFalse(user.getUserId().isEmpty());
    }

    @Test
    public void postedCommentIsListed() {
        String userId = login("tester", "test123").getUserId();
        String text = "comment " + System.nanoTime();
        CommentEntity posted = (CommentEntity) send(new AddCommentRequest(CommentEntity.class, 2, 1, userId, text, 4, "3.0.1", 0, 1),
                new DocommentResponse()).getBaseEntity();
        assertEquals(0, posted.getCode());

        CommentListEntity list = (CommentListEntity) send(new CommentListRequest(CommentListEntity.class, 2, 0, 1, userId, 1, "", 1),
                new CommentsResponse(1)).getBaseEntity();
        assertEquals(0, list.getCode());
        CommentEntity first = list.getComments().get(0);
        assertEquals(text, first.getContent());
        assertEquals(4, first.getStar());
        assertEquals("测试玩家", first.getNickname());
    }
}
