package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.actions.LiveVideoActions;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.handler.CameraHandler;
import me.torrenor.mobilecg.net.protocol.ChatRoomInfo;
import me.torrenor.uisdk.activity.LiveVideoActivity;

/** Going live: the room goes live with me as its anchor, my camera runs, the viewer count shows; closing ends it. */
public class LiveShowStartTest extends LiveShowTestBase {

    @Override
    protected String me() {
        return "ann";
    }

    @Test
    public void startAndCloseLiveShow() throws Exception {
        CallScreenTestBase.FrameCounter frames = new CallScreenTestBase.FrameCounter();
        CameraHandler.getInstance_(app).addListener(frames);

        SdkTestEnv.sdk().startLiveShow(ROOM, LiveState.VERTICAL);
        assertTrue(await(() -> page() != null && liveState() == LiveState.STATE_LIVING));
        LiveVideoActivity a = page();
        assertTrue(((ViewGroup) a.findViewById(R.id.live_preview_container)).getChildCount() > 0);
        // my camera's frames reach the page's preview
        assertTrue(await(() -> frames.preview.get() > 2));
        // the anchor is a member of the room, which the server now shows as live
        assertTrue(await(() -> "1 watching".equals(text(a, R.id.live_online_number))));
        ChatRoomInfo room = LiveVideoActions.getInstance(app).getChatRoomInfo(ROOM);
        assertEquals("ann", room.getLiveVideoInfo().getAuthorId());
        assertEquals("ann", room.getMembers()[0].getId());
        assertEquals("ann", text(a, R.id.live_author_name));

        Thread.sleep(850);
        a.findViewById(R.id.live_close_btn).performClick();
        assertTrue(await(() -> a.isFinishing() && CallService.getInstance().isIdle()));
        room = LiveVideoActions.getInstance(app).getChatRoomInfo(ROOM);
        assertNull(room.getLiveVideoInfo());
        assertNotNull(room.getMembers());
        assertEquals(0, room.getMembers().length);
    }
}
