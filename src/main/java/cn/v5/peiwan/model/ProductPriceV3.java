/*
 * Holds a price list as Gson reads it: the product entries under the products key, together with
 * the division names under the division key.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ProductPriceV3 {
    @SerializedName("products")
    private List<ProductV3> products;
    @SerializedName("division")
    private List<String> divisions;
}
