/*
 * Gson maps the login answer's keys onto these fields, with nickname going to nickName. sex is a
 * primitive int, so it reads 0 when absent. Lombok supplies accessors and a builder.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The signed-in user as the server answers a login: id, session and profile.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class User {
    @SerializedName("id")
    private String id;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("sex")
    private int sex;
}
