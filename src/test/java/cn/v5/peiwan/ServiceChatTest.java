/*
 * Checks the connect-service entry on the profile tab. With the user signed in to IM, tapping it
 * must open a single chat with an operator whose IM id starts with kefu-. It must also save that
 * operator as the user's only service contact and show the contact's name as the chat title.
 */
package cn.v5.peiwan;

import static cn.v5.peiwan.OrdersTestEnv.started;
import static cn.v5.peiwan.OrdersTestEnv.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.v5.peiwan.base.VCloudHelper;
import cn.v5.peiwan.model.ServicesContact;
import cn.v5.peiwan.model.User;
import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.uisdk.activity.ChatActivity;

/**
 * Customer service from the profile tab: a random operator from the server, the single chat with
 * them under their name, and the operator kept as the user's service contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceChatTest {

    @BeforeClass
    public static void servers() throws Exception {
        AppTestEnv.start();
    }

    @Test
    public void connectServiceOpensTheChatWithAnOperatorAndKeepsTheContact() throws Exception {
        User user = OrdersTestEnv.signIn("sid-service", true);
        MainActivity main = OrdersTestEnv.profileTab();

        tap(main.findViewById(R.id.profile_connect_service));
        ChatActivity chat = started(ChatActivity.class);
        // The operator's id is read from the chat's own extras, because the server picks the
        // operator at random.
        String operator = chat.getIntent().getStringExtra(ChatActivity.EXTRA_FROM);
        assertTrue(operator, operator.startsWith("kefu-"));

        List<ServicesContact> contacts = VCloudHelper.getInstance().getServicesContactsDao().queryForAll();
        // Expects exactly one contact, owned by the signed-in user, with a name that starts with
        // the service prefix.
        assertEquals(1, contacts.size());
        assertEquals(operator, contacts.get(0).getUid());
        assertEquals(user.getId(), contacts.get(0).getOwnerId());
        assertTrue(contacts.get(0).getName().startsWith("客服"));
        // the chat's title is the operator's name, as the server lists it, not the IM id
        TextView title = (TextView) chat.findViewById(R.id.txt_title);
        // Polled because the title may be set after the chat opens. If it fails, the message shows
        // the title that was seen.
        assertTrue(title.getText().toString(), SdkTestEnv.await(() -> contacts.get(0).getName().contentEquals(title.getText())));
    }
}
