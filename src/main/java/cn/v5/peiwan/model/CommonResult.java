/*
 * Generic Gson-mapped response envelope holding an int status, a result payload of type T and a
 * totalNum count, with Lombok-generated accessors and builder.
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
public class CommonResult<T> {
    @SerializedName("status")
    private int status;
    @SerializedName("result")
    private T result;
    @SerializedName("totalNum")
    private int totalNum;
}
