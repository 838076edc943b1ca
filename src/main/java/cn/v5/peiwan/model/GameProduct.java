/*
 * Holds one purchasable game product as Gson reads it from JSON, with its type, zone, game type,
 * division and match mode, and Lombok supplies accessors, a builder and both constructors.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GameProduct {
    @SerializedName("id")
    private String id;
    //商品类型
    @SerializedName("type")
    private String productType;
    //游戏分区
    @SerializedName("game_zone")
    private String gameZone;
    @SerializedName("game_type")
    private String gameType;
    //游戏大区
    @SerializedName("division")
    private String gameDivision;
    @SerializedName("match_mode")
    private String matchMode;
    /**
     * Both fees are strings, so any arithmetic needs parsing first.
     */
    @SerializedName("fee_str")
    private String feeStr;
    @SerializedName("actual_fee_str")
    private String actualFeeStr;
}
