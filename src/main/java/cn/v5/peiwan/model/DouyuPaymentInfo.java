/*
 * Gson-mapped payment request fields (order and area ids, order details, title, amount, sign and
 * callback) with Lombok accessors, constructors and builder.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DouyuPaymentInfo {
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("area_id")
    private String areaId;
    @SerializedName("order_info")
    private String orderInfo;
    @SerializedName("title")
    private String title;
    /**
     * The amount is held as a String rather than a numeric type.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("sign")
    private String sign;
    @SerializedName("callback")
    private String callback;
}
