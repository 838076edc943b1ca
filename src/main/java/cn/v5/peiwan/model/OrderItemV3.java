/*
 * A Gson-mapped line of an OrderInfoV3 item list, with Lombok accessors; num is a primitive, so it
 * reads 0 when the key is absent.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One line of an order: zone, division and count.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OrderItemV3 {
    @SerializedName("game_zone")
    private String gameZone;
    @SerializedName("division")
    private String division;
    @SerializedName("num")
    private int num;
}
