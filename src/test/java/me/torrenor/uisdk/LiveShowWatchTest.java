package me.torrenor.uisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import me.torrenor.mobilecg.SdkTestEnv;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.views.CGImageView;
import me.torrenor.uisdk.activity.LiveVideoActivity;

/** Watching: ann is live in the room; I join it, and its anchor's name and avatar show. */
public class LiveShowWatchTest extends LiveShowTestBase {

    @Override
    protected String me() {
        return "bob";
    }

    @Test
    public void watchLiveShow() throws Exception {
        anchorGoesLive("ann");

        SdkTestEnv.sdk().playLiveShow(ROOM);
        assertTrue(await(() -> page() != null && liveState() == LiveState.STATE_WATCHING));
        LiveVideoActivity a = page();
        assertEquals(LiveState.AUDIENCE, LiveState.getInstance().getRole());
        assertNotNull(LiveState.getInstance().getWatchRtmpServer());
        assertTrue(await(() -> "Ann".equals(text(a, R.id.live_author_name))));
        assertNotNull(((CGImageView) a.findViewById(R.id.live_author_avatar)).getController());
        // I am in the room now
        assertTrue(await(() -> "1 watching".equals(text(a, R.id.live_online_number))));
    }
}
