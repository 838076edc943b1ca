/*
 * Lays out line-player video tiles from the bottom-right corner of the screen and handles taps on
 * their close buttons. On ACTION_DOWN, while LiveState's role equals 5, it builds each line
 * player's close-button rect, caching it by index. For every rect that contains the touch point,
 * it asks the call service to remove that player. Tiles sit in a grid of 1/SCALE columns with
 * margins inside each cell, and each close button is a square in the tile's top-right corner.
 */
package me.torrenor.mobilecg.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.MotionEvent;

import java.util.LinkedList;

import me.torrenor.mobilecg.call.CallService;
import me.torrenor.mobilecg.call.ICallService;
import me.torrenor.mobilecg.call.LinePlayer;
import me.torrenor.mobilecg.call.LiveState;
import me.torrenor.mobilecg.handler.ConfigHandler;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.helper.interfaces.ILiveVideoHelper;

/**
 * 视频布局
 */
public class LiveVideoHelper implements ILiveVideoHelper
{
    ICallService callService;
    IConfig config;
    public static final int MAX_LINE = 2;

    /**
     * Close-button rects cached by player index; each one is computed from the screen size and
     * orientation at the first touch and is not recomputed afterwards.
     */
    SparseArray<Rect> lineCloseBtnRects = new SparseArray<>();
    public static final float MARGIN_VERTICAL = 0.0625f;
    public static final float MARGIN_HORIZONTAL = 0.0625f;
    public static final float CLOSE_BTN_PERCENT_HORIZONTAL = 0.15f;
    public static final float CLOSE_BTN_PERCENT_VERTICAL = 0.2f;
    public static final float SCALE = 0.5f;

    public LiveVideoHelper(Context context)
    {
        init(context);
    }

    private void init(Context context)
    {
        config = ConfigHandler.getInstance_(context);
        callService = CallService.getInstance();
    }

    public static LiveVideoHelper getInstance(Context context)
    {
        return new LiveVideoHelper(context);
    }

    @Override
    public boolean processTouchEvent(MotionEvent event)
    {
        return filterTouchGetOutLine(event);
    }

    private boolean filterTouchGetOutLine(MotionEvent event)
    {

        //1 检查是否处于直播状态
        if(event.getAction() == MotionEvent.ACTION_DOWN && LiveState.getInstance().getRole() == 5)
        {
            //2 检查是连麦状态
            LinkedList<LinePlayer> linePlayers = LiveState.getInstance().getLinePlayers();
            int playerCount = linePlayers.size();
            // When not vertical, the configured screen width and height swap roles.
            int width = LiveState.getInstance().isVertical() ? config.getScreenWidth() : config.getScreenHeight();
            int height = LiveState.getInstance().isVertical() ? config.getScreenHeight() : config.getScreenWidth();
            //3 遍历每个连麦用户所在的区域
            for(int i = 0; i < playerCount; i++)
            {
                Rect rect = lineCloseBtnRects.get(i);
                if(rect == null)
                {
                    rect = getLineCloseBtnRect(i, width, height, LiveState.getInstance().getOrientation());
                    lineCloseBtnRects.put(i, rect);
                }
                //4 检查是否点击到rect
                if(rect.contains((int) event.getX(), (int) event.getY()))
                {
                    //5 执行切断语音的操作
                    getOutOneLinePlayer(linePlayers.get(i));
                }
            }
        }
        // Always returns false, so the event is never reported as consumed here.
        return false;
    }

    private void getOutOneLinePlayer(LinePlayer linePlayer)
    {
        callService.getOutOneLinePlayer(linePlayer.getUserId(), linePlayer.getCsrc());
    }

    public static Rect getLineRect(int index, float width, float height, int orientation)
    {
        return getLineRect(index, width, height, SCALE, MARGIN_VERTICAL, MARGIN_HORIZONTAL, orientation);
    }

    /**
     * The button is a square whose side is a fraction of the tile width: 0.2 in portrait, 0.15
     * otherwise. A 474 px-wide tile in portrait gets a 94 px square at its top-right.
     */
    public static Rect getLineCloseBtnRect(int index, float width, float height, int orientation)
    {
        Rect rect = getLineRect(index, width, height, orientation);
        int closeBtnWidth = (int) ((orientation == Configuration.ORIENTATION_PORTRAIT ? CLOSE_BTN_PERCENT_VERTICAL : CLOSE_BTN_PERCENT_HORIZONTAL) * rect.width());
        int closeBtnHeight = closeBtnWidth;
        rect.left = rect.right - closeBtnWidth;
        rect.bottom = rect.top + closeBtnHeight;
        return rect;
    }

    /**
     * Computes the area of the line player at the given index, laid out from the bottom right.
     */
    private static Rect getLineRect(int index, float width, float height, float scale, float marginV, float marginH, int orientation)
    {
        // With SCALE 0.5 this gives 2 columns.
        int count = (int) (1f / scale);//max count is count*count
        int lineWidth = (int) (scale * width), lineHeight;
        int marginHorizontal, marginVertical;
        if(orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // In portrait, marginV is applied to width and marginH to height. With both constants
            // at 0.0625 the results match, and half of each margin is inset on every side.
            marginHorizontal = (int) (width * marginV / 2f);
            marginVertical = (int) (height * marginH / 2f);
            // The tile height is width*1365/1024 in portrait and width*1024/1365 otherwise.
            lineHeight = lineWidth * 1365 / 1024;
        } else
        {
            marginHorizontal = (int) (width * marginH / 2f);
            marginVertical = (int) (height * marginV / 2f);
            lineHeight = (int) (lineWidth * 1f / 1365f * 1024f);
        }
        // order counts columns from the right; the row is index/2, counted up from the bottom.
        int order = index % count;
        int line = index / 2;
        int left = lineWidth * (count - (order + 1));
        int right = left + lineWidth;

        // Example: portrait, 1080x1920, index 1 gives a 540x719 tile at column order 1, row 0,
        // with cell 0..540 x 1201..1920. Insets of 33 and 60 give Rect(33, 1261, 507, 1860).
        int bottom = (int) (height - line * lineHeight);
        int top = bottom - lineHeight;

        return new Rect(left + marginHorizontal, top + marginVertical, right - marginHorizontal, bottom - marginVertical);
    }
}
