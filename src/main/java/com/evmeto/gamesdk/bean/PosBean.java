/*
 * Parses one promotion position: its id and name, plus a list of DetailBean entries, each built
 * with this position as owner and then parsed from the matching array element.
 */
package com.evmeto.gamesdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推广位
 */
public class PosBean implements JsonBean {

    private String posId;
    private String posName;
    private List<DetailBean> details;

    @Override
    public final void parse(JSONObject json) {
        if (json != null) {
            posId = json.optString("posid");
            posName = json.optString("posname");
            JSONArray ja = json.optJSONArray("details");
            // details stays null, not an empty list, when the array is missing or empty, so
            // callers check for null before size.
            if (ja != null && ja.length() > 0) {
                details = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    DetailBean detailBean = new DetailBean(PosBean.this);
                    // A non-object element gives null here; that entry keeps null fields but is
                    // still added.
                    detailBean.parse(ja.optJSONObject(i));
                    details.add(detailBean);
                }
            }
        }
    }

    public final String getPosId() {
        return posId;
    }

    public final List<DetailBean> getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "PosBean{" +
                "posId='" + posId + '\'' +
                ", posName='" + posName + '\'' +
                ", details=" + details +
                '}';
    }

}
