package cn.v5.peiwan;

import cn.v5.peiwan.widget.BaseSingleActivity;

/**
 * Applying to become a coach; started with BaseSingleActivity.start. Its form (the fields of
 * JoinCoachActivity_ViewBinding) is still to be written.
 */
public class JoinCoachActivity extends BaseSingleActivity {
}
