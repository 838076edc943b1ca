/*
 * Starts a live show as its anchor, then uses the room's input bar to send a blank text, a real
 * text and a praise. Messages are read straight from the message list's adapter, where the newest
 * sits at index 0. heartShown renders the praise view into a bitmap to find a drawn heart.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.uisdk.activity.LiveVideoActivity;
import me.torrenor.uisdk.activity.adapter.LivingMessageListAdapter;
import me.torrenor.uisdk.entity.LivingMessage;

/** In my live show's room: a comment (an empty one is not sent) and a praise reach the messages; the praise's heart rises. */
public class LiveShowChatTest extends LiveShowTestBase {

    @Override
    protected String me() {
        // The anchor's login id, which is also the name expected on the anchor's own messages.
        return "ann";
    }

    @Test
    public void sendTextAndPraise() throws Exception {
        SdkTestEnv.sdk().startLiveShow(ROOM, LiveState.VERTICAL);
        assertTrue(await(() -> page() != null && liveState() == LiveState.STATE_LIVING));
        LiveVideoActivity a = page();
        // The list is fetched once and read again later, so the test relies on the adapter
        // updating this same list object.
        List<LivingMessage> messages = ((LivingMessageListAdapter) ((RecyclerView) a.findViewById(R.id.live_message_list))
                .getAdapter()).getMessageData();
        EditText input = (EditText) a.findViewById(R.id.live_input_edit);

        // Text of only spaces counts as empty; the exact count of one message checked further down
        // shows it was not sent.
        input.setText("   ");
        a.findViewById(R.id.live_send_btn).performClick();
        input.setText("hello room");
        a.findViewById(R.id.live_send_btn).performClick();
        assertEquals("", input.getText().toString());
        assertTrue(await(() -> !messages.isEmpty()));
        // An extra pause and one more looper pass after the first message, so that a late message
        // from the blank send would be counted before the size check.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(1, messages.size());
        assertEquals("hello room", messages.get(0).getMessageContent());
        assertEquals("ann", messages.get(0).getName());

        a.findViewById(R.id.live_praise_btn).performClick();
        assertTrue(await(() -> messages.size() == 2));
        // The praise lands at index 0, above the earlier text.
        assertEquals("liked the show", messages.get(0).getMessageContent());
        assertTrue(heartShown(a.findViewById(R.id.live_diverge_view)));
    }

    /** Whether the view draws a pixel of the heart's colour. */
    private static boolean heartShown(View v) {
        // createBitmap rejects a zero width or height, so the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                // Matches a pixel that is mostly opaque, strongly red and low in green.
                if (Color.alpha(p) > 100 && Color.red(p) > 200 && Color.green(p) < 150) {
                    return true;
                }
            }
        }
        return false;
    }
}
