/*
 * Gson maps the answer's id field, and Lombok generates accessors, a builder and both
 * constructors.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A submitted order (the V1/V2 submit answer).
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class OrderInfo {
    @SerializedName("id")
    private String id;
}
