package cn.v5.peiwan;

import cn.v5.peiwan.widget.BaseSingleActivity;

/**
 * The user's orders; started with BaseSingleActivity.start. The list itself is still to be
 * written.
 */
public class OrderListV3Activity extends BaseSingleActivity {
}
