package me.torrenor.uisdk;

import static me.torrenor.uisdk.GroupVideoTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.adapter.viewholder.SlideImageHolder;
import me.torrenor.mobilecg.call.CallState;
import me.torrenor.mobilecg.constant.ReqCode;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.PaintHandler;
import me.torrenor.mobilecg.views.painter.PenView;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.view.BaseChatPresentationView;
import me.torrenor.uisdk.activity.view.GroupChatView;

/** A presentation in a group's video call, started with the send editor's slide button by quinn. */
@RunWith(RobolectricTestRunner.class)
public class PresentationTest {

    @Before
    public void setUp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) SdkTestEnv.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SdkTestEnv.loggedIn("quinn");
    }

    @After
    public void settle() throws Exception {
        SdkTestEnv.settle(1000);
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void slidesShowAStrokeIsDrawnAndSentTheWatchersShowAndThePresentationStops() throws Exception {
        DuduContact rex = GroupScreensTest.contact("p12rex", "Rex");
        String groupId = GroupChatTest.group("Lecture", rex);
        ChatActivity chat = GroupChatTest.openFromGroupsList("Lecture");
        GroupChatView view = (GroupChatView) chat.getChatView();
        assertTrue(await(() -> chat.findViewById(R.id.btn_group_video_hangup) != null));
        new Thread(() -> SdkTestEnv.sdk().startGroupVideo(groupId, false)).start();
        assertTrue(await(() -> CallState.getInstance().isStatus(CallState.Status.GroupLiving)
                && view.getGroupVideoPreview() != null));

        // the editor's slide button starts a scene; the presentation shows in the panel
        chat.findViewById(R.id.btn_chat_start_ppt).performClick();
        assertTrue(await(() -> view.getPresentationView() != null));
        BaseChatPresentationView presentation = view.getPresentationView();
        assertEquals(groupId, CallState.getInstance().getVideoSceneInfo().getGroupId());
        assertTrue(presentation.findViewById(R.id.btn_presentation_add).getVisibility() == View.VISIBLE);
        assertEquals("1 watching", ((TextView) presentation.findViewById(R.id.txt_presentation_watchers)).getText().toString());

        // two slides picked from the gallery
        Thread.sleep(850);
        presentation.findViewById(R.id.btn_presentation_add).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImageChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(ReqCode.PPT_SELECT_IMG, pick.requestCode);
        File dir = new File(SdkTestEnv.app().getFilesDir(), "slides");
        dir.mkdirs();
        File one = new File(dir, "s1.jpg");
        File two = new File(dir, "s2.jpg");
        ChatScreenTest.photo(one, 0x2266aa);
        ChatScreenTest.photo(two, 0xaa6622);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("all_path", new String[]{one.getPath(), two.getPath()}));
        ViewPager pager = (ViewPager) presentation.findViewById(R.id.pager_presentation_slides);
        TextView page = (TextView) presentation.findViewById(R.id.txt_presentation_page);
        assertTrue(await(() -> pager.getAdapter().getCount() == 2 && "1/2".equals(page.getText().toString())
                && pager.getChildCount() > 0));

        // a stroke on the first slide, once its picture is shown
        SlideImageHolder slide = (SlideImageHolder) pager.getChildAt(0);
        PenView pen = (PenView) slide.findViewById(R.id.pen_view);
        assertTrue(await(() -> pen.getWidth() > 0 && slide.getScale() != 1));
        int lines = PaintHandler.getInstance_(SdkTestEnv.app()).getPaintLineSize(0);
        pen.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 2, 2));
        pen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 8));
        pen.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 20, 16));
        pen.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 20, 16));
        assertEquals(lines + 1, PaintHandler.getInstance_(SdkTestEnv.app()).getPaintLineSize(0));

        // stop: the scene ends on the server and the presentation closes
        String sceneId = CallState.getInstance().getVideoSceneInfo().getSceneId();
        assertNotNull(sceneId);
        Thread.sleep(850);
        presentation.findViewById(R.id.btn_presentation_stop).performClick();
        assertTrue(await(() -> CallState.getInstance().getVideoSceneInfo() == null && view.getPresentationView() == null));

        Thread.sleep(850);
        chat.findViewById(R.id.btn_group_video_hangup).performClick();
        assertTrue(await(() -> view.getGroupVideoPreview() == null));
    }
}
