/*
 * Gson maps cg_id onto cgId, along with name; Lombok supplies accessors, a builder and both
 * constructors.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A customer-service agent: IM id and name.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ServicesInfo {
    @SerializedName("cg_id")
    private String cgId;
    @SerializedName("name")
    private String name;
}
