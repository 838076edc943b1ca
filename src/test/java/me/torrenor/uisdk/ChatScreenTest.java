package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.views.refresh.PullToRefreshBase;
import me.torrenor.uisdk.activity.ChatActivity;

/** The single chat screen, opened as DefaultUILogicHandler.showSingleChatPage opens it, logged in as erin. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private static ChatActivity open(String peer) throws Exception {
        Intent intent = new Intent(SdkTestEnv.app(), ChatActivity.class)
                .putExtra("from", peer).putExtra("chat_type", "single_chat");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        await(() -> !rows(activity).isEmpty() || activity.findViewById(R.id.chat_empty_tip).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The listed messages, oldest first. */
    private static List<DuduMessage> rows(ChatActivity activity) {
        List<DuduMessage> list = new ArrayList<>(activity.getChatView().getChatListAdapter().getDatas());
        Collections.reverse(list);
        return list;
    }

    private static String text(DuduMessage m) {
        return m.getMessageObject(TextMessageData.class).getText();
    }

    private static void typeAndSend(ChatActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.edit_chat_input)).setText(text);
        activity.findViewById(R.id.btn_chat_send).performClick();
    }

    @Test
    public void aChatShowsItsStoredHistoryInOrder() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        for (String t : new String[]{"one", "two", "three"}) {
            sdk.sendTextMessage("frank", t, false);
        }
        assertTrue(await(() -> sdk.getMessages("frank", Integer.MAX_VALUE, 10).size() == 3));

        ChatActivity activity = open("frank");

        List<String> shown = new ArrayList<>();
        for (DuduMessage m : rows(activity)) {
            shown.add(text(m));
        }
        assertEquals("[one, two, three]", shown.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.chat_empty_tip).getVisibility());
    }

    @Test
    public void aTypedTextIsListedAndMovesToSentAndABlankOneIsNotSent() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        ChatActivity activity = open("gina");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_empty_tip).getVisibility());

        typeAndSend(activity, "   ");
        Thread.sleep(850); // the send button takes one click in 800 ms
        typeAndSend(activity, "hello gina");

        assertTrue(await(() -> rows(activity).size() == 1 && rows(activity).get(0).getMsgStatus() == 1));
        assertEquals("hello gina", text(rows(activity).get(0)));
        assertEquals(1, sdk.getMessages("gina", Integer.MAX_VALUE, 10).size());
    }

    @Test
    public void anEmojiAndAGifAreSentFromThePanel() throws Exception {
        SdkTestEnv.loggedIn("erin");
        List<EmoticonHandler.EmoticonTab<EmoticonHandler.GifEmotionData>> gifTabs = new ArrayList<>();
        List<EmoticonHandler.GifEmotionData> gifs = new ArrayList<>();
        gifs.add(new EmoticonHandler.GifEmotionData("wave", "http://127.0.0.1/wave.png", "http://127.0.0.1/wave.gif"));
        gifTabs.add(new EmoticonHandler.EmoticonTab<>("http://127.0.0.1/tab.png", gifs));
        SdkTestEnv.sdk().setEmoticonHandler(new EmoticonHandler() {
            public List<EmoticonTab<SmallEmotionData>> getSmallEmoticons() {
                return null;
            }

            public List<EmoticonTab<GifEmotionData>> getGifEmoticons() {
                return gifTabs;
            }
        });
        ChatActivity activity = open("hana");

        activity.findViewById(R.id.btn_chat_emoji).performClick();
        assertTrue(await(() -> faceGrid(activity, EmoticonHandler.SmallEmotionData.class) != null));
        GridView faces = faceGrid(activity, EmoticonHandler.SmallEmotionData.class);
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        assertEquals("\uD83D\uDE00", ((EditText) activity.findViewById(R.id.edit_chat_input)).getText().toString());
        activity.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(await(() -> rows(activity).size() == 1));
        assertEquals("\uD83D\uDE00", text(rows(activity).get(0)));

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.list_face_switch);
        ((View) tabs.getChildAt(1)).performClick();
        assertTrue(await(() -> faceGrid(activity, EmoticonHandler.GifEmotionData.class) != null));
        GridView gifGrid = faceGrid(activity, EmoticonHandler.GifEmotionData.class);
        gifGrid.performItemClick(gifGrid.getAdapter().getView(0, null, gifGrid), 0, 0);

        assertTrue(await(() -> rows(activity).size() == 2 && rows(activity).get(1).getMsgStatus() == 1));
        assertEquals("gif", rows(activity).get(1).getMsgType());
        assertTrue(rows(activity).get(1).getMsgRaw().contains("wave.gif"));
    }

    /** The shown emoji page whose first cell holds that kind of emoticon. */
    private static GridView faceGrid(ChatActivity activity, Class<?> kind) {
        for (GridView g : grids(activity.getWindow().getDecorView())) {
            if (g.isShown() && g.getAdapter() != null && g.getAdapter().getCount() > 0
                    && kind.isInstance(g.getAdapter().getItem(0))) {
                return g;
            }
        }
        return null;
    }

    private static List<GridView> grids(View v) {
        List<GridView> out = new ArrayList<>();
        if (v instanceof GridView) {
            out.add((GridView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(grids(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void aMessageThatArrivesShowsInTheOpenChat() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        ChatActivity activity = open("erin");

        // the message server hands a message to yourself back through the receive path
        sdk.sendTextMessage("erin", "memo", false);

        // status 3: the row is the copy that came in (kept once with the one sent)
        assertTrue(await(() -> rows(activity).size() == 1 && rows(activity).get(0).getMsgStatus() == 3));
        assertEquals("memo", text(rows(activity).get(0)));
    }

    @Test
    public void pullingDownLoadsTheOlderMessages() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        for (int i = 1; i <= 25; i++) {
            sdk.sendTextMessage("ivan", "m" + i, false);
        }
        assertTrue(await(() -> sdk.getMessages("ivan", Integer.MAX_VALUE, 30).size() == 25));
        ChatActivity activity = open("ivan");
        assertEquals(20, rows(activity).size());
        assertEquals("m6", text(rows(activity).get(0)));

        ((PullToRefreshBase) activity.findViewById(R.id.chat_pull_refresh_view)).setRefreshing();

        assertTrue(await(() -> rows(activity).size() == 25));
        assertEquals("m1", text(rows(activity).get(0)));
        assertEquals("m25", text(rows(activity).get(24)));
    }
}
