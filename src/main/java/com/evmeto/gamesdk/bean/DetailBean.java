/*
 * Holds one promotion entry parsed from JSON: its ids, time window, targeting, and the title,
 * content, image and button data shown in dialogs. parse fills every field from snake_case keys
 * and passes the three display texts through SdkUtils.stripHtml. A null object leaves all fields
 * null. The owning PosBean is fixed at construction and kept in a package-visible field.
 */
package com.evmeto.gamesdk.bean;

import com.evmeto.gamesdk.util.SdkUtils;

import org.json.JSONObject;

/**
 * 推送信息
 */
public final class DetailBean implements JsonBean {

    private String id;
    private String positionId;
    private String startTime;
    private String endTime;
    private String targetType;
    private String targetVal;
    private String mtContent;
    private String mtBtnAction;
    private String mtBtnTxt;
    private String mtBtnTarget;
    private String mtTitle;
    private String mtImg;

    /**
     * Set only by the constructor; PosBean passes itself when it builds each entry.
     */
    final PosBean posBean;

    public DetailBean(PosBean posBean) {
        this.posBean = posBean;
    }

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            id = json.optString("id");
            positionId = json.optString("position_id");
            startTime = json.optString("start_time");
            endTime = json.optString("end_time");
            targetType = json.optString("target_type");
            targetVal = json.optString("target_val");
            // Only the title, content and button text are stripped of markup; the image, target
            // and action strings are kept as sent.
            mtContent = SdkUtils.stripHtml(json.optString("mt_content"));
            mtBtnAction = json.optString("mt_btn_action");
            mtBtnTxt = SdkUtils.stripHtml(json.optString("mt_btn_txt"));
            mtBtnTarget = json.optString("mt_btn_target");
            mtTitle = SdkUtils.stripHtml(json.optString("mt_title"));
            mtImg = json.optString("mt_img");
        }
    }

    public final String getId() {
        return id;
    }

    public final String getMtContent() {
        return mtContent;
    }

    /**
     * Raw string; PopupManager.performDetailAction parses it as an int and treats unparsable
     * values as 0.
     */
    public final String getMtBtnAction() {
        return mtBtnAction;
    }

    public final String getMtBtnTxt() {
        return mtBtnTxt;
    }

    public final String getMtBtnTarget() {
        return mtBtnTarget;
    }

    public final String getMtTitle() {
        return mtTitle;
    }

    public final String getMtImg() {
        return mtImg;
    }

    @Override
    public final String toString() {
        return "Detail{" +
                "id='" + id + '\'' +
                ", positionId='" + positionId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", targetType='" + targetType + '\'' +
                ", targetVal='" + targetVal + '\'' +
                ", mtContent='" + mtContent + '\'' +
                ", mtBtnAction='" + mtBtnAction + '\'' +
                ", mtBtnTxt='" + mtBtnTxt + '\'' +
                ", mtBtnTarget='" + mtBtnTarget + '\'' +
                ", mtTitle='" + mtTitle + '\'' +
                ", mtImg='" + mtImg + '\'' +
                '}';
    }

}
