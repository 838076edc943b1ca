/*
 * Robolectric tests that record voice and short-video messages on the single chat screen, send
 * them, and play them back from their rows. Recording is driven by real touch events sent through
 * hold(). Time is moved forward by step(), which sleeps a little real time, advances the main
 * looper's clock by the same amount (at most 100 ms at once), and runs started services, because
 * the recorders and uploads run on real threads while the views follow the looper clock. until()
 * and pass() repeat step() either until a condition holds or for a fixed span of real time,
 * sharing the static clockSetAt between steps. Chats are opened directly by intent, not through
 * the SDK.
 */
package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.activity.view.ShortVideoView;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.handler.EventSender;
import me.torrenor.mobilecg.util.AudioMessagePlayUtils;
import me.torrenor.mobilecg.util.VideoMessagePlayUtils;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.view.VideoAudioRecorderView;
import me.torrenor.uisdk.activity.view.VideoRecorderView;

/**
 * Voice and short-video messages on the single chat screen, logged in as kim: recorded with the
 * editor's hold-to-record buttons (touches dispatched to them), sent through the upload stand-in,
 * and played from their rows in the list (the voip stand-in plays them).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatVoiceVideoTest {

    private static void loggedIn() throws Exception {
        SdkTestEnv.loggedIn("kim");
    }

    private static ChatActivity open(String peer) throws Exception {
        // The chat is started by its own intent extras, "from" and "chat_type", without going
        // through enterSingleChat.
        Intent intent = new Intent(SdkTestEnv.app(), ChatActivity.class)
                .putExtra("from", peer).putExtra("chat_type", "single_chat");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // Waiting for the empty tip means open() expects a peer with no history; otherwise until
        // returns false after 10 s and the assertion fails.
        assertTrue(until(() -> activity.findViewById(R.id.chat_empty_tip).getVisibility() == View.VISIBLE));
        return activity;
    }

    /** The listed messages, oldest first. */
    private static List<DuduMessage> rows(ChatActivity activity) {
        List<DuduMessage> list = new ArrayList<>(activity.getChatView().getChatListAdapter().getDatas());
        Collections.reverse(list);
        return list;
    }

    /**
     * Lets time pass as it does on a device: the main looper's clock moves along with the real
     * one (the recorders and the upload work on real threads, the views on the main looper's
     * clock), and the started services run. Stops when the condition holds; false after 10 s.
     */
    private static boolean until(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s of real time; the condition is checked only after a step, so at
        // least one step always runs.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike until, runs steps for the whole span, with no condition to stop early.
     */
    private static void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /**
     * Real time of the last step, 0 before the first one; being static, it carries over between
     * tests in the same run.
     */
    private static long clockSetAt;

    private static void step() throws Exception {
        Thread.sleep(20);
        long now = System.currentTimeMillis();
        // at most 100 ms at once, so a slow step never makes the views' clock jump ahead
        long passed = clockSetAt == 0 ? 20 : Math.min(100, now - clockSetAt);
        clockSetAt = now;
        // idleFor advances the looper clock and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
        SdkTestEnv.runServices();
    }

    /**
     * A finger put down on the middle of the view, kept there until the screen shows that the
     * recording has started and then ms longer, and lifted.
     */
    private static void hold(View v, Callable<Boolean> recording, long ms) throws Exception {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The touch lands on the view's centre in screen coordinates, so the view must already
        // have a size.
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Both events share the same down time, so the view treats them as one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down until recording shows, so the total hold is the start delay plus
        // ms.
        assertTrue(until(recording));
        pass(ms);
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The view of the row showing the message, once the list has laid it out. */
    private static View rowView(ChatActivity activity, DuduMessage m) throws Exception {
        RecyclerView list = activity.getChatView().getChatList();
        // The row is found by message UUID, so the position is right whatever the order of the
        // list.
        int position = activity.getChatView().getChatListAdapter().getItemPositionByMsgUUID(m.getMsgUUID());
        // Waits until the list has bound a holder at that position, since rows off screen have
        // none.
        assertTrue(until(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean animating(ImageView v) {
        Drawable d = v.getDrawable();
        // True only when the image shows an AnimationDrawable that is running; a still image
        // counts as not animating.
        return d instanceof AnimationDrawable && ((AnimationDrawable) d).isRunning();
    }

    /** Whether a window of the app (the record overlay is a popup window) shows the text. */
    private static boolean shown(String text) {
        // Every window root is searched, popups included, since the record overlay is not part of
        // the activity's view tree.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (shows(root, text)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a window of the app shows a view with the id. */
    private static boolean shown(int id) {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static boolean shows(View v, String text) {
        // contentEquals compares the text's characters, so a styled CharSequence still matches
        // plain text.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aHeldVoiceRecordingIsSentAndPlaysFromTheListAndATooShortOneIsDropped() throws Exception {
        loggedIn();
        ChatActivity activity = open("lena");

        // the editor shows the input box; its toggle swaps in the hold-to-talk button
        TextView record = (TextView) activity.findViewById(R.id.btn_chat_audio_record);
        assertEquals(View.GONE, record.getVisibility());
        activity.findViewById(R.id.btn_chat_audio_or_input).performClick();
        // Waits for a laid-out width, because hold() touches the view's centre.
        assertTrue(until(() -> record.isShown() && record.getWidth() > 0));

        // recording starts once the finger has been down 400 ms (the overlay then shows its
        // progress); let go after 750 ms of sound, under RECORD_LEAST_MS (1 s), it is stopped as
        // invalid with a tip (sendAudioMessage would have sent it as 1 s)
        Callable<Boolean> recording = () -> shown(R.id.rl_trash_container);
        hold(record, recording, 750);
        assertTrue(until(() -> shown(activity.getString(R.string.solrofen_tips_audio_record_failed))));
        // Lets the tip time out, and gives any late send time to show, before checking that no row
        // was added.
        pass(1500);
        assertTrue(rows(activity).isEmpty());

        // A 1600 ms hold is over the 1 s minimum, so this recording is sent.
        hold(record, recording, 1600);
        assertTrue(until(() -> rows(activity).size() == 1 && rows(activity).get(0).getMsgStatus() == 1));
        DuduMessage voice = rows(activity).get(0);
        assertEquals("audio_sm", voice.getMsgType());
        assertTrue(voice.getFileUrl().startsWith("http"));
        // After release the button shows its idle text again.
        assertEquals(activity.getString(R.string.press_speak), record.getText().toString());

        // a tap on the bubble plays it; it stops by itself at the end of its sound
        View row = rowView(activity, voice);
        row.findViewById(R.id.rl_audio).performClick();
        AudioMessagePlayUtils player = AudioMessagePlayUtils.getInstance_(activity);
        // Playing, the same message, and the row's icon animating together show the bubble click
        // started this message.
        assertTrue(until(() -> player.isPlaying() && player.isSame(voice)
                && animating((ImageView) rowView(activity, voice).findViewById(R.id.img_audio))));
        assertTrue(until(() -> !player.isPlaying()
                && !animating((ImageView) rowView(activity, voice).findViewById(R.id.img_audio))));
    }

    @Test
    public void aHeldShortVideoIsSentAndPlaysInTheList() throws Exception {
        loggedIn();
        ChatActivity activity = open("milo");

        // the chat is asked to open the recorder panel on its video tab
        EventSender.getInstance_().sendNotifyChatViewShowVideoRecorderOnEnter();
        assertTrue(until(() -> recorder(activity) != null && recorder(activity).isShown()
                && recorder(activity).isShowingPreview()));
        View button = recorder(activity).findViewById(R.id.btn_video_record);
        assertTrue(until(() -> button.isShown() && button.getWidth() > 0));

        // Recording counts as started once the video progress view shows.
        hold(button, () -> shown(R.id.video_record_progress), 1600);
        assertTrue(until(() -> rows(activity).size() == 1 && rows(activity).get(0).getMsgStatus() == 1));
        DuduMessage video = rows(activity).get(0);
        assertEquals("video_sm", video.getMsgType());
        assertTrue(video.getFileUrl().startsWith("http"));
        assertTrue(video.getFile2Url().startsWith("http")); // its thumbnail

        // the row plays the video silently at once; a tap on its voice bubble adds the sound
        ShortVideoView shortVideo = (ShortVideoView) rowView(activity, video).findViewById(R.id.glview_video);
        // A set callback shows that the row has begun its silent playback.
        assertTrue(until(() -> shortVideo.getVideoMsgPlayerCallback() != null));
        rowView(activity, video).findViewById(R.id.rl_voice_play).performClick();
        VideoMessagePlayUtils player = VideoMessagePlayUtils.getInstance_(activity);
        assertTrue(until(() -> player.isAudioPlaying(video.getMsgUUID()) && shortVideo.isWithAudio()
                && animating((ImageView) rowView(activity, video).findViewById(R.id.view_play))));
        // the sound ends with the recording's length; the video goes on silently
        assertTrue(until(() -> !player.isAudioPlaying(video.getMsgUUID()) && !shortVideo.isWithAudio()
                && !animating((ImageView) rowView(activity, video).findViewById(R.id.view_play))));
        // The callback stays set after the sound ends, since the video keeps playing.
        assertNotNull(shortVideo.getVideoMsgPlayerCallback());
    }

    private static VideoRecorderView recorder(ChatActivity activity) {
        // Null when the panel is not in the window yet, so callers can poll with until.
        VideoAudioRecorderView panel = find(activity.getWindow().getDecorView(), VideoAudioRecorderView.class);
        return panel == null ? null : panel.getVideoRecorderView();
    }

    /**
     * Returns the first view of the type in depth-first order, the start view included, or null
     * when none matches.
     */
    private static <T> T find(View v, Class<T> kind) {
        if (kind.isInstance(v)) {
            return kind.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
