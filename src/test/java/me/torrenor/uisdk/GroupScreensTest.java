/*
 * Covers two list screens: the groups page the SDK opens, and the contact list with its letter
 * side bar on the new-group screen. contact makes a user exist on the test server and has the app
 * read it over the network, so the local database then holds it as a contact. Other tests use it
 * the same way to get contacts they can pass into groups. Each test logs in first, adds its
 * contacts, then builds the screen from a captured intent or directly.
 */
package me.torrenor.uisdk;

import static me.torrenor.mobilecg.SdkTestEnv.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.actions.GroupActions;
import me.torrenor.mobilecg.adapter.ContactListAdapter;
import me.torrenor.mobilecg.database.entity.DuduContact;
import me.torrenor.mobilecg.handler.DBHandler;
import me.torrenor.mobilecg.handler.UserHandler;
import me.torrenor.mobilecg.model.LetterHeader;
import me.torrenor.mobilecg.views.SlideBarBaseView;
import me.torrenor.uisdk.activity.CreateGroupActivity;
import me.torrenor.uisdk.activity.MyGroupsActivity;

/** The list of the user's groups and the contacts list with its letter bar, logged in as gus. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /** A user the app has looked up, so it is among the user's contacts. */
    static DuduContact contact(String uid, String name) {
        // The user needs a session on the server before the app can look it up. The contact
        // returned is whatever the lookup stored.
        SdkTestEnv.server.addUser(uid, SdkTestEnv.session(uid), name, "");
        UserHandler.getInstance_(SdkTestEnv.app()).readUserFromNet(uid);
        return DBHandler.getInstance_(SdkTestEnv.app()).getDuduContact(uid);
    }

    @Test
    public void myGroupsPageListsTheGroupsTheUserIsIn() throws Exception {
        SdkTestEnv.loggedIn("gus");
        DuduContact abel = contact("s1abel", "Abel");
        DuduContact bert = contact("s1bert", "Bert");
        GroupActions actions = GroupActions.getInstance_(SdkTestEnv.app(), new Object());
        // Makes one group with one member and one with two; the wait below counts both in the
        // database.
        actions.createOneNewGroup("Walkers", "", "", false, new DuduContact[]{abel});
        actions.createOneNewGroup("Readers", "", "", false, new DuduContact[]{abel, bert});
        assertTrue(await(() -> DBHandler.getInstance_(SdkTestEnv.app()).getDuduGroups().size() == 2));

        // Robolectric gives each test an Application of its own: the page is started from this one
        SdkTestEnv.sdk().setUiLogicHandler(new DefaultUILogicHandler(SdkTestEnv.app()));
        SdkTestEnv.sdk().enterMyGroupsPage();
        // The SDK starts the page from the application, so the intent is read from the
        // application's shadow, not from an activity's.
        Intent started = shadowOf(SdkTestEnv.app()).getNextStartedActivity();
        assertEquals(MyGroupsActivity.class.getName(), started.getComponent().getClassName());
        MyGroupsActivity page = Robolectric.buildActivity(MyGroupsActivity.class, started).setup().get();
        ListView list = (ListView) page.findViewById(R.id.list_my_groups);

        assertTrue(await(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txt_group_name)).getText().toString());
        }
        // Names are sorted before comparing, so the check does not depend on the order the list
        // shows them in.
        java.util.Collections.sort(names);
        assertEquals("[Readers, Walkers]", names.toString());
        // With groups present, the "groups exist" layout shows and the empty one is INVISIBLE
        // rather than GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_group_exist).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.layout_group_non).getVisibility());
    }

    @Test
    public void tappingALetterOnTheSideBarScrollsTheContactsToIt() throws Exception {
        SdkTestEnv.loggedIn("gus");
        // 35 names spread over most letters, none under Q, one starting lower-case and one
        // starting with a digit.
        String[] names = {"Ada", "Amos", "Anna", "Boris", "Bruno", "Carl", "Cora", "Dina", "Dora", "Emil",
            "Enzo", "Finn", "Gil", "Hugo", "Ida", "Ines", "Jan", "Kai", "Lea", "Lou", "Mia", "Max", "Nora",
            "Otto", "Pia", "Rex", "Sam", "Tom", "Uma", "Vic", "Wim", "Yves", "Zoe", "zed", "9lives"};
        for (int i = 0; i < names.length; i++) {
            contact("s2c" + i, names[i]);
        }
        // the contacts list as the new-group screen shows it after a name is given
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        ((EditText) create.findViewById(R.id.edit_group_name)).setText("Letters");
        shadowOf(Looper.getMainLooper()).idle();
        // A name is set first because next only moves on to the contacts step once a name is
        // given.
        create.findViewById(R.id.relative_title_right).performClick();
        assertTrue(await(() -> create.findViewById(R.id.lstContcts) != null));
        ListView list = (ListView) create.findViewById(R.id.lstContcts);
        // There are more rows than names because each letter adds a header row.
        assertTrue(await(() -> list.getAdapter() != null && list.getAdapter().getCount() > names.length));

        ContactListAdapter adapter = (ContactListAdapter) list.getAdapter();
        List<Object> rows = adapter.getData();
        // a header before each letter, the contacts under it by name; "zed" goes with Z, "9lives" under #
        assertTrue(rows.get(0) instanceof LetterHeader);
        // findIndexOf gives a letter's header row, and that letter's contacts follow it in name
        // order. "zed" sorts before "Zoe" whatever the case, and Q, which has no contacts, gives
        // -1.
        int z = adapter.findIndexOf("Z");
        assertTrue(z > 0);
        assertEquals("zed", ((DuduContact) rows.get(z + 1)).getShowName());
        assertEquals("Zoe", ((DuduContact) rows.get(z + 2)).getShowName());
        int hash = adapter.findIndexOf("#");
        assertEquals("9lives", ((DuduContact) rows.get(hash + 1)).getShowName());
        int a = adapter.findIndexOf("A");
        assertEquals("Ada", ((DuduContact) rows.get(a + 1)).getShowName());
        assertEquals("Amos", ((DuduContact) rows.get(a + 2)).getShowName());
        assertEquals(-1, adapter.findIndexOf("Q"));

        SlideBarBaseView bar = (SlideBarBaseView) create.findViewById(R.id.slideBarBaseViewContacts);
        assertTrue(bar.getHeight() > 0);
        // The bar's inner height is split into 27 equal cells, and the test treats cell 19,
        // counting from 0, as "T". For example, with 540 px and no padding a cell is 20 px, so y =
        // 19*20 + 10 = 390, the middle of that cell.
        float cell = (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 27f;
        int t = 19; // "T"
        long now = SystemClock.uptimeMillis();
        float y = bar.getPaddingTop() + cell * t + cell / 2;
        // On touch down the bar shows the picked letter in the hint. On touch up, once the looper
        // has run 100 ms, the list starts at T's header and the hint is GONE.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        TextView hint = (TextView) create.findViewById(R.id.list_position);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("T", hint.getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        int tIndex = adapter.findIndexOf("T");
        assertTrue(tIndex > 0);
        assertEquals(tIndex, list.getFirstVisiblePosition());
        assertEquals(View.GONE, hint.getVisibility());
    }
}
