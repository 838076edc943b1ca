/*
 * Robolectric tests that drive the single chat screen from start to end. Each test logs in through
 * SdkTestEnv and prepares data through the shared CGSDKClient: stored messages, emoticon or menu
 * handlers, or a media provider. It then opens ChatActivity through open(), which replays the
 * activity start that the SDK requested, and acts on views, using await to wait until the list or
 * the store reaches the expected state. Activities started for a result (chooser, camera, preview,
 * all images) are built by hand from the captured intents, and their results are fed back with
 * receiveResult. Handlers set on the shared client stay set after a test unless that test clears
 * them.
 */
package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.adapter.BaseChatListAdapter;
import me.torrenor.mobilecg.database.entity.DuduMessage;
import me.torrenor.mobilecg.model.TextMessageData;
import me.torrenor.mobilecg.sdk.CGSDKClient;
import me.torrenor.mobilecg.sdk.EmoticonHandler;
import me.torrenor.mobilecg.views.refresh.PullToRefreshBase;
import me.torrenor.uisdk.activity.ChatActivity;
import me.torrenor.uisdk.activity.view.FunctionMenuView;
import me.torrenor.mobilecg.bean.FunctionMenuData;
import me.torrenor.mobilecg.constant.ChatType;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.sdk.FunctionMenuHandler;
import me.torrenor.mobilecg.activity.ImageAllActivity;
import me.torrenor.mobilecg.activity.ImageChooseActivity;
import me.torrenor.mobilecg.activity.ImagePreviewActivity;
import me.torrenor.mobilecg.adapter.item.ImageGridItem;

/** The single chat screen, logged in as erin. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    /** Lets what the test left on the main looper finish, which Robolectric clears between tests. */
    @After
    public void settle() throws Exception {
        SdkTestEnv.settle(1000);
    }

    /** Opens the chat as an app does: CGSDKClient.enterSingleChat, then the activity it starts. */
    private static ChatActivity open(String peer) throws Exception {
        // enterSingleChat does not return an activity; it asks the application to start one, and
        // Robolectric records that intent instead of launching it.
        SdkTestEnv.sdk().enterSingleChat(peer);
        // getNextStartedActivity takes the recorded intent off the queue, so the intent for this
        // chat is the one consumed here.
        Intent intent = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the chat loads its
        // history as it would on screen.
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        // A chat with no history shows the empty tip instead of rows, so waiting for either
        // condition lets open() return for both new and existing chats.
        await(() -> !rows(activity).isEmpty() || activity.findViewById(R.id.chat_empty_tip).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The listed messages, oldest first. */
    private static List<DuduMessage> rows(ChatActivity activity) {
        // The adapter's data is copied before reversing so the adapter's own list is never
        // reordered; it holds the newest first, so [three, two, one] comes back as [one, two,
        // three].
        List<DuduMessage> list = new ArrayList<>(activity.getChatView().getChatListAdapter().getDatas());
        Collections.reverse(list);
        return list;
    }

    private static String text(DuduMessage m) {
        return m.getMessageObject(TextMessageData.class).getText();
    }

    /**
     * Sets the input text and clicks send; the caller must respect the send button's
     * one-click-per-800 ms limit between calls.
     */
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
        // Waits until the store returns all three, so the activity loads the full history rather
        // than a partial one.
        assertTrue(await(() -> sdk.getMessages("frank", Integer.MAX_VALUE, 10).size() == 3));

        ChatActivity activity = open("frank");

        List<String> shown = new ArrayList<>();
        for (DuduMessage m : rows(activity)) {
            shown.add(text(m));
        }
        // The order proves that rows() reverses the adapter's newest-first list.
        assertEquals("[one, two, three]", shown.toString());
        assertEquals(View.GONE, activity.findViewById(R.id.chat_empty_tip).getVisibility());
    }

    @Test
    public void aTypedTextIsListedAndMovesToSentAndABlankOneIsNotSent() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        ChatActivity activity = open("gina");
        // A peer with no stored messages starts with the empty tip shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_empty_tip).getVisibility());

        typeAndSend(activity, "   ");
        // Without this pause the second click would be swallowed by the send button's limit, and
        // the test would pass or fail for that reason rather than for the blank text.
        Thread.sleep(850); // the send button takes one click in 800 ms
        typeAndSend(activity, "hello gina");

        // Exactly one row proves the blank text produced no message; status 1 is the state the
        // tests wait for once a send completes.
        assertTrue(await(() -> rows(activity).size() == 1 && rows(activity).get(0).getMsgStatus() == 1));
        assertEquals("hello gina", text(rows(activity).get(0)));
        assertEquals(1, sdk.getMessages("gina", Integer.MAX_VALUE, 10).size());
    }

    @Test
    public void anEmojiAndAGifAreSentFromThePanel() throws Exception {
        SdkTestEnv.loggedIn("erin");
        List<EmoticonHandler.EmoticonTab<EmoticonHandler.GifEmotionData>> gifTabs = new ArrayList<>();
        List<EmoticonHandler.GifEmotionData> gifs = new ArrayList<>();
        // One gif tab holding a single gif; its still and animated URLs are the only gif data the
        // panel gets.
        gifs.add(new EmoticonHandler.GifEmotionData("wave", "http://127.0.0.1/wave.png", "http://127.0.0.1/wave.gif"));
        gifTabs.add(new EmoticonHandler.EmoticonTab<>("http://127.0.0.1/tab.png", gifs));
        SdkTestEnv.sdk().setEmoticonHandler(new EmoticonHandler() {
            public List<EmoticonTab<SmallEmotionData>> getSmallEmoticons() {
                // With null here, the panel still shows a page of small emoticons, which the test
                // clicks below.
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
        // performItemClick needs a view, so the adapter builds the first cell for it.
        faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, 0);
        // A small emoticon click only inserts the emoticon's text into the input; sending still
        // needs the button.
        assertEquals("\uD83D\uDE00", ((EditText) activity.findViewById(R.id.edit_chat_input)).getText().toString());
        activity.findViewById(R.id.btn_chat_send).performClick();
        assertTrue(await(() -> rows(activity).size() == 1));
        assertEquals("\uD83D\uDE00", text(rows(activity).get(0)));

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.list_face_switch);
        ((View) tabs.getChildAt(1)).performClick();
        assertTrue(await(() -> faceGrid(activity, EmoticonHandler.GifEmotionData.class) != null));
        GridView gifGrid = faceGrid(activity, EmoticonHandler.GifEmotionData.class);
        // A gif cell click sends at once, without the send button.
        gifGrid.performItemClick(gifGrid.getAdapter().getView(0, null, gifGrid), 0, 0);

        // Index 1 is the gif because rows() lists the oldest first, after the emoticon text.
        assertTrue(await(() -> rows(activity).size() == 2 && rows(activity).get(1).getMsgStatus() == 1));
        assertEquals("gif", rows(activity).get(1).getMsgType());
        assertTrue(rows(activity).get(1).getMsgRaw().contains("wave.gif"));
    }

    /** The shown emoji page whose first cell holds that kind of emoticon. */
    private static GridView faceGrid(ChatActivity activity, Class<?> kind) {
        // Walks the whole window depth-first; isShown skips pages of the panel that are not on
        // screen.
        for (GridView g : views(activity.getWindow().getDecorView(), GridView.class)) {
            // The page kind is judged only by its first item's class, so an empty adapter never
            // matches.
            if (g.isShown() && g.getAdapter() != null && g.getAdapter().getCount() > 0
                    && kind.isInstance(g.getAdapter().getItem(0))) {
                return g;
            }
        }
        // Null means no such page is shown yet, so callers wrap this in await.
        return null;
    }


    @Test
    public void aMessageThatArrivesShowsInTheOpenChat() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        // Opening the chat with the logged-in user's own name, so a sent message also comes back
        // to this chat.
        ChatActivity activity = open("erin");

        // the message server hands a message to yourself back through the receive path
        sdk.sendTextMessage("erin", "memo", false);

        // status 3: the row is the copy that came in (kept once with the one sent)
        assertTrue(await(() -> rows(activity).size() == 1 && rows(activity).get(0).getMsgStatus() == 3));
        // One row, not two: the incoming copy and the sent one are kept as a single message.
        assertEquals("memo", text(rows(activity).get(0)));
    }

    @Test
    public void pullingDownLoadsTheOlderMessages() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        // Twenty-five messages, more than the first page the chat loads.
        for (int i = 1; i <= 25; i++) {
            sdk.sendTextMessage("ivan", "m" + i, false);
        }
        // all sent, so no send is left queued for the next test
        assertTrue(await(() -> {
            List<DuduMessage> sent = sdk.getMessages("ivan", Integer.MAX_VALUE, 30);
            return sent.size() == 25 && sent.stream().allMatch(m -> m.getMsgStatus() == 1);
        }));
        ChatActivity activity = open("ivan");
        // The first page holds 20 messages, so the oldest shown is m6 (25 − 20 + 1).
        assertEquals(20, rows(activity).size());
        assertEquals("m6", text(rows(activity).get(0)));

        ((PullToRefreshBase) activity.findViewById(R.id.chat_pull_refresh_view)).setRefreshing();

        assertTrue(await(() -> rows(activity).size() == 25));
        // After the older page loads, all 25 are listed from m1 to m25.
        assertEquals("m1", text(rows(activity).get(0)));
        assertEquals("m25", text(rows(activity).get(24)));
    }

    /** The phone's media store, as the image chooser queries it: the pictures in its folder. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is queried; query reads it on every call.
         */
        public static File dir;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor takes whatever columns the caller asks for, but each row supplies two
            // values, a path then an id, so the caller must ask for two columns in that order.
            MatrixCursor c = new MatrixCursor(columns);
            File[] files = dir.listFiles();
            java.util.Arrays.sort(files);
            // Files are sorted by name and added last-first, with ids i + 1: p0, p1, p2 become
            // rows (p2, 3), (p1, 2), (p0, 1).
            for (int i = files.length - 1; i >= 0; i--) {
                c.addRow(new Object[]{files[i].getAbsolutePath(), (long) i + 1});
            }
            return c;
        }

        public String getType(Uri uri) {
            // Every row is reported as a JPEG, whatever the URI.
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Writes a 64×48 JPEG filled with one colour, so each test picture is a small valid image
     * whose colour sets it apart.
     */
    public static void photo(File f, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        javax.imageio.ImageIO.write(img, "jpg", f);
    }

    @Test
    public void twoPickedImagesAreUploadedAndSentAsPicturesAndAThirdIsRefused() throws Exception {
        SdkTestEnv.loggedIn("erin");
        // The pictures live in the app's files directory under DCIM, which the provider lists.
        Gallery.dir = new File(SdkTestEnv.app().getFilesDir(), "DCIM");
        Gallery.dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Colours step by 0x202000: 0x3366cc, 0x5386cc, 0x73a6cc, so the three files differ.
            photo(new File(Gallery.dir, "p" + i + ".jpg"), 0x3366cc + i * 0x202000);
        }
        // Registering under MediaStore.AUTHORITY sends the chooser's media queries to Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ChatActivity chat = open("lena");

        chat.findViewById(R.id.btn_chat_func_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(505, pick.requestCode);
        // putExtra returns the same intent, so pick.intent now also carries the limit of 2
        // pictures.
        Intent intent = pick.intent.putExtra(ImageChooseActivity.MAX_IMAGE_NUMBER_EXTRA, 2);
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, intent).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.gridGallery);
        // Four cells: the camera cell at 0, then the three pictures.
        assertTrue(await(() -> grid.getChildCount() == 4));   // the camera cell, then the pictures
        // a picture can be picked once its thumbnail has loaded; the third is one over the limit
        assertTrue(await(() -> ((ImageGridItem) grid.getChildAt(3)).getImageLoadState() == ImageGridItem.SUCCESS));
        // Cells 1 to 3 are clicked; with the limit of 2, only the first two are kept.
        for (int i = 1; i <= 3; i++) {
            grid.getChildAt(i).findViewById(R.id.imgPreviewSingle).performClick();
        }
        // The title's right button confirms the choice and sets the chooser's result.
        chooser.findViewById(R.id.relative_title_right).performClick();
        String[] paths = shadowOf(chooser).getResultIntent().getStringArrayExtra("all_path");
        assertEquals(2, paths.length);

        // Hands the chooser's result back to the chat as if the chooser had finished.
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // Both picture rows must reach status 1 before their stored URLs are checked.
        assertTrue(await(() -> rows(chat).size() == 2 && rows(chat).get(0).getMsgStatus() == 1
                && rows(chat).get(1).getMsgStatus() == 1));
        for (DuduMessage m : rows(chat)) {
            assertEquals("picurl", m.getMsgType());
            // Takes the first local-host URL in the raw message, up to a quote or whitespace.
            Matcher url = Pattern.compile("http://127\\.0\\.0\\.1[^\"\\s]*").matcher(m.getMsgRaw());
            assertTrue(m.getMsgRaw(), url.find());
            assertTrue(download(url.group()).length > 0);   // the receiver loads the picture
        }
    }

    /** The bytes a file URL serves, as a receiver downloads them; an HTTP error throws. */
    public static byte[] download(String url) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSent() throws Exception {
        SdkTestEnv.loggedIn("erin");
        ChatActivity chat = open("mona");

        chat.findViewById(R.id.btn_chat_function_menu).performClick();
        assertTrue(await(() -> !views(chat.getWindow().getDecorView(), FunctionMenuView.class).isEmpty()));
        FunctionMenuView menu = views(chat.getWindow().getDecorView(), FunctionMenuView.class).get(0);
        // camera keeps the last index whose code matches; it stays -1 when none does.
        int camera = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((FunctionMenuData) menu.getAdapter().getItem(i)).getCode() == -4) {
                camera = i;
            }
        }
        // Clicking the menu item starts the image chooser for a result, not the camera directly.
        menu.performItemClick(menu.getAdapter().getView(camera, null, menu), camera, camera);
        ShadowActivity.IntentForResult capture = shadowOf(chat).getNextStartedActivityForResult();
        // The chooser built from that intent starts the camera itself as soon as it is set up.
        ImageChooseActivity chooser = Robolectric.buildActivity(ImageChooseActivity.class, capture.intent).setup().get();

        // the camera app writes the picture where it was asked to
        ShadowActivity.IntentForResult shot = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The parent directory is made first so photo() can write the file at the requested output
        // path.
        new File(out.getPath()).getParentFile().mkdirs();
        photo(new File(out.getPath()), 0xcc6633);
        // The result intent is empty because the picture is passed through the file, not the
        // intent.
        shadowOf(chooser).receiveResult(shot.intent, android.app.Activity.RESULT_OK, new Intent());
        // The chooser's own result code and intent are passed back unchanged to the chat.
        shadowOf(chat).receiveResult(capture.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        assertTrue(await(() -> rows(chat).size() == 1 && rows(chat).get(0).getMsgStatus() == 1));
        assertEquals("picurl", rows(chat).get(0).getMsgType());
    }

    /**
     * Collects every view of the given type, the start view included, in depth-first order.
     */
    private static <T extends View> List<T> views(View v, Class<T> kind) {
        List<T> out = new ArrayList<>();
        if (kind.isInstance(v)) {
            out.add(kind.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) v).getChildAt(i), kind));
            }
        }
        return out;
    }

    @Test
    public void aPictureInTheChatOpensInThePreviewIsSavedAndPagesThroughAll() throws Exception {
        CGSDKClient sdk = SdkTestEnv.loggedIn("erin");
        File dir = new File(SdkTestEnv.app().getFilesDir(), "sent");
        dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            File f = new File(dir, "s" + i + ".jpg");
            photo(f, 0x33aa66 + i * 0x400000);
            // Waiting after each send keeps the order fixed: s0 is stored before s1 is sent.
            sdk.sendImageMessage("olga", f.getAbsolutePath(), false);
            int sent = i + 1;
            assertTrue(await(() -> sdk.getMessages("olga", Integer.MAX_VALUE, 10).size() == sent));
        }
        ChatActivity chat = open("olga");
        assertTrue(await(() -> rows(chat).size() == 2 && rows(chat).get(0).getMsgStatus() == 1
                && rows(chat).get(1).getMsgStatus() == 1));
        RecyclerView list = chat.getChatView().getChatList();
        // The rows must be laid out before a view holder for position 0 exists.
        assertTrue(await(() -> list.getChildCount() == 2));
        // Adapter position 0 is the newest message, because the adapter holds the newest first.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_picture).performClick();   // the newest

        Intent open = shadowOf(chat).getNextStartedActivity();
        // the preview shows and saves pictures only with the phone's storage there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.pager_img);
        assertTrue(await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2));
        // Page 1 of 2: the clicked newest picture opens as the last page.
        assertEquals(1, pager.getCurrentItem());

        // once the picture shows on the screen, the menu saves it to the phone's album
        File album = new File(Constant.SD_CARD, Environment.DIRECTORY_DCIM);
        album.mkdirs();
        Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Each try lays out and draws the preview at 480×800, then opens the menu and presses
        // save, repeating until a single file appears in the album.
        assertTrue(await(() -> {
            View decor = preview.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            decor.draw(new Canvas(screen));
            preview.findViewById(R.id.txt_icon_menu).performClick();
            shadowOf(SdkTestEnv.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_save).performClick();
            return album.list().length == 1;
        }));

        // The all-images button opens the grid of every picture in the chat for a result.
        preview.findViewById(R.id.relative_btn_all).performClick();
        ShadowActivity.IntentForResult all = shadowOf(preview).getNextStartedActivityForResult();
        ImageAllActivity grid = Robolectric.buildActivity(ImageAllActivity.class, all.intent).setup().get();
        GridView images = (GridView) grid.findViewById(R.id.grid_images);
        assertTrue(await(() -> images.getChildCount() == 2));
        // Choosing the grid's first picture should move the pager to page 0.
        images.performItemClick(images.getChildAt(0), 0, 0);
        shadowOf(preview).receiveResult(all.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(0, pager.getCurrentItem());

    }


    @Test
    public void theAppsOwnMenuItemsShowInTheEditorAndTheirClicksReachTheApp() throws Exception {
        SdkTestEnv.loggedIn("erin");
        List<String> clicks = new ArrayList<>();
        SdkTestEnv.sdk().setFunctionMenuHandler(new FunctionMenuHandler() {
            public List<FunctionMenuData> getSingleChatFunctionMenu(android.content.Context c) {
                // A single app item with code 7; with the default items turned off, it is the
                // whole menu.
                return Collections.singletonList(new FunctionMenuData("Order", "O", 7, false));
            }

            public List<FunctionMenuData> getGroupChatFunctionMenu(android.content.Context c) {
                return null;
            }

            public boolean needDefaultSingleChatFunctionMenuItem() {
                return false;
            }

            public boolean needDefaultGroupChatFunctionMenuItem() {
                return true;
            }

            // Records each click as chat id, chat type and item code, so the assertion can check
            // all three.
            public void onMenuItemClick(android.content.Context c, String chatId, ChatType type, FunctionMenuData item) {
                clicks.add(chatId + " " + type + " " + item.getCode());
            }
        });
        try {
            ChatActivity chat = open("pete");
            chat.findViewById(R.id.btn_chat_function_menu).performClick();
            assertTrue(await(() -> !views(chat.getWindow().getDecorView(), FunctionMenuView.class).isEmpty()));
            FunctionMenuView menu = views(chat.getWindow().getDecorView(), FunctionMenuView.class).get(0);
            // Only one item shows, which proves the default single-chat items were left out.
            assertEquals(1, menu.getAdapter().getCount());
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
            // The click reaches the app with the peer's id, the FRIEND type for a single chat, and
            // code 7.
            assertEquals("[pete FRIEND 7]", clicks.toString());
        } finally {
            // Clearing the handler in finally keeps this app menu from leaking into later tests,
            // since the client is shared.
            SdkTestEnv.sdk().setFunctionMenuHandler(null);
        }
    }
}
