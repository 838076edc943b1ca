/*
 * Runs as viewer "bob" in "ann"'s room to test co-hosting. lineUp clicks the line button to send
 * the request, then plays the anchor's side. It starts the link-mic on the server as "ann" and
 * sends the accepting answer into the room through IMService. The two tests then end the line in
 * different ways, by the viewer's own hang-up and by the server's overtime notice. Each test
 * checks LiveState's state and role, plus the button label.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

import me.torrenor.mobilecg.IMService;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.database.entity.GenericMessage;
import me.torrenor.mobilecg.database.entity.LineResponseGenericMessage;
import me.torrenor.mobilecg.net.protocol.LiveVideoInfo;
import me.torrenor.mobilecg.util.MessageHeadBuilder;
import me.torrenor.uisdk.activity.LiveVideoActivity;

/** Co-hosting: watching ann's show I ask to co-host, ann accepts, I am on the line, then I hang up. */
public class LiveShowLineMicroTest extends LiveShowTestBase {

    @Override
    protected String me() {
        // The viewer's login id; it is the userId named in the link-mic request, the answer and
        // the overtime notice.
        return "bob";
    }

    @Test
    public void requestAcceptHangUp() throws Exception {
        // The anchor's show must already be live; playLiveShow then joins it as a viewer.
        anchorGoesLive("ann");
        SdkTestEnv.sdk().playLiveShow(ROOM);
        assertTrue(await(() -> page() != null && liveState() == LiveState.STATE_WATCHING));
        LiveVideoActivity a = page();

        lineUp(a);

        Thread.sleep(850);
        // The same button now hangs up: the label goes back to "Co-host" and the role back to
        // audience.
        a.findViewById(R.id.live_line_btn).performClick();
        assertTrue(await(() -> liveState() == LiveState.STATE_WATCHING && "Co-host".equals(text(a, R.id.live_line_btn))));
        assertEquals(LiveState.AUDIENCE, LiveState.getInstance().getRole());
    }

    @Test
    public void theServerEndsAnOvertimeLine() throws Exception {
        anchorGoesLive("ann");
        SdkTestEnv.sdk().playLiveShow(ROOM);
        assertTrue(await(() -> page() != null && liveState() == LiveState.STATE_WATCHING));
        LiveVideoActivity a = page();
        lineUp(a);

        // the server's notice that my line timed out names me
        CallService.getInstance().onReceiveSystemMessage(new GenericMessage().setType(GenericMessage.TYPE_LINE_MICRO_OVERTIME)
                .setData("{\"chat_room_id\":\"" + ROOM + "\",\"user_Id\":\"bob\"}"));
        assertTrue(await(() -> liveState() == LiveState.STATE_WATCHING));
        assertEquals(LiveState.AUDIENCE, LiveState.getInstance().getRole());
    }

    /** I ask to co-host and ann's phone accepts: the server gives my stream, the answer goes to the room. */
    private void lineUp(LiveVideoActivity a) throws Exception {
        // A wall-clock pause before the click; await advances only the simulated looper time.
        Thread.sleep(850);
        a.findViewById(R.id.live_line_btn).performClick();
        assertTrue(await(() -> liveState() == LiveState.STATE_REQUEST_LINE));
        assertEquals("Asking…", text(a, R.id.live_line_btn));

        // The server's reply to starting the link-mic is parsed as the LiveVideoInfo carried in
        // the answer.
        String line = post("ann", "/api/mcu/chatroom/linkmic/start", "chatRoomId=" + ROOM + "&userId=bob");
        LineResponseGenericMessage response = new LineResponseGenericMessage();
        response.setUserId("bob");
        response.setResult(LineResponseGenericMessage.ACCEPT);
        response.setLiveVideoInfo(JSON.parseObject(line, LiveVideoInfo.class));
        response.setAnchorId("ann");
        // Wrapped as a "response_line" message and sent to the room from "ann", the way the
        // anchor's app would send it.
        GenericMessage message = new GenericMessage().setType("response_line").setData(response.toJson());
        IMService.getInstance_(app).sendGenericMessage(MessageHeadBuilder.getInstance().setTo(ROOM).setToRegion("0086")
                .setService("/v5/live/message").setFrom("ann").setId("ann-1").build(), message.toJson().getBytes("UTF-8"));

        assertTrue(await(() -> liveState() == LiveState.STATE_LINING && "Hang up".equals(text(a, R.id.live_line_btn))));
        // Once the accept arrives, the viewer's role becomes GUEST.
        assertEquals(LiveState.GUEST, LiveState.getInstance().getRole());
    }
}
