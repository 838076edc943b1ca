/*
 * Holds one priced entry of the price list, with its id, its fee as a string and the division it
 * belongs to.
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
public class ProductV3 {
    @SerializedName("id")
    private String id;
    @SerializedName("fee_str")
    private String feeStr;
    @SerializedName("division")
    private String division;
}
