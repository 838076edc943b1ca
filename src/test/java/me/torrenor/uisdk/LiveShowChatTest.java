/*
 * Starts ann's live show and, in its room, checks comments, praise, the rising heart and the cap
 * on the message list. The test reads the adapter's own message list, so later additions are
 * visible in it without reading it again. Blank text is sent before real text, and then the test
 * waits for anything late so that exactly one message is counted. heartShown renders the heart
 * view into a bitmap and looks for a pixel of the heart's colour.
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

/** In my live show's room: a comment (an empty one is not sent) and a praise reach the messages; the praise's heart rises; the list keeps its newest 101. */
public class LiveShowChatTest extends LiveShowTestBase {

    @Override
    protected String me() {
        // The user this test plays; messages sent from the room carry this name.
        return "ann";
    }

    @Test
    public void sendTextAndPraise() throws Exception {
        SdkTestEnv.sdk().startLiveShow(ROOM, LiveState.VERTICAL);
        // The page may appear before the show is living, so the test polls until both are true.
        assertTrue(await(() -> page() != null && liveState() == LiveState.STATE_LIVING));
        LiveVideoActivity a = page();
        List<LivingMessage> messages = ((LivingMessageListAdapter) ((RecyclerView) a.findViewById(R.id.live_message_list))
                .getAdapter()).getMessageData();
        EditText input = (EditText) a.findViewById(R.id.live_input_edit);

        // Whitespace-only text is sent first; it must not add a message.
        input.setText("   ");
        a.findViewById(R.id.live_send_btn).performClick();
        input.setText("hello room");
        a.findViewById(R.id.live_send_btn).performClick();
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        assertTrue(await(() -> !messages.isEmpty()));
        // Waiting here gives any message from the blank send time to arrive before exactly one
        // message is counted.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(1, messages.size());
        assertEquals("hello room", messages.get(0).getMessageContent());
        assertEquals("ann", messages.get(0).getName());

        a.findViewById(R.id.live_praise_btn).performClick();
        assertTrue(await(() -> messages.size() == 2));
        // The praise is at index 0, so the list keeps its newest message first.
        assertEquals("liked the show", messages.get(0).getMessageContent());
        assertTrue(heartShown(a.findViewById(R.id.live_diverge_view)));

        // past the cap of 101 messages the list drops its oldest, and tells the view so
        LivingMessageListAdapter adapter = (LivingMessageListAdapter) ((RecyclerView) a.findViewById(R.id.live_message_list)).getAdapter();
        // The observer starts from the current item count and follows the insert and remove
        // notifications.
        int[] shown = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                shown[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                shown[0] -= count;
            }
        });
        // Adding 110 to the 2 already present makes 112, which the cap trims to 101; the
        // observer's count matching getItemCount shows each trim was reported to the view.
        for (int i = 0; i < 110; i++) {
            adapter.addMessage(messages.get(0));
        }
        assertEquals(101, messages.size());
        assertEquals(adapter.getItemCount(), shown[0]);
    }

    /** Whether the view draws a pixel of the heart's colour. */
    private static boolean heartShown(View v) {
        // The view is drawn at its own size; a pixel counts as the heart when its alpha is above
        // 100, its red is above 200 and its green is below 150.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > 100 && Color.red(p) > 200 && Color.green(p) < 150) {
                    return true;
                }
            }
        }
        return false;
    }
}
