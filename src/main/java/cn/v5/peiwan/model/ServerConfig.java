/*
 * Payload of the product-list response from getServerGameInfo. Gson fills the two lists from the
 * "configs" and "products" JSON keys, and Lombok generates accessors, a builder and both
 * constructors.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@Data
@Builder
@NoArgsConstructor
public class ServerConfig {
    @SerializedName("configs")
    private List<GameConfig> configs;
    @SerializedName("products")
    private List<GameProduct> products;
}
