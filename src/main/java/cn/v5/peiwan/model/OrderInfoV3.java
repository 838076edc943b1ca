/*
 * A Gson-mapped order with Lombok accessors and a builder; the field names follow the snake-case
 * JSON keys.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An order: its operator, creation time (ms), state, lines and amount.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OrderInfoV3 {
    @SerializedName("id")
    private String id;
    @SerializedName("operator_photo_url")
    private String operatorPhotoUrl;
    @SerializedName("operator_name")
    private String operatorName;
    /**
     * Epoch milliseconds as a primitive long, so it stays 0 when the key is absent.
     */
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("state")
    private String state;
    @SerializedName("items")
    private List<OrderItemV3> items;
    /**
     * The amount arrives as display text, not as a number.
     */
    @SerializedName("amount_str")
    private String amountStr;
}
