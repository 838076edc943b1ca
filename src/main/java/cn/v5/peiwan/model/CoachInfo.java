/*
 * Gson-mapped coach profile, with JSON keys such as cover_picture mapped to camelCase fields;
 * Lombok generates accessors, a builder and both constructors.
 */
package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class CoachInfo {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("introduce")
    private String introduce;
    @SerializedName("zone")
    private String zone;
    @SerializedName("type")
    private String type;
    @SerializedName("cover_picture")
    private String coverPicture;
    @SerializedName("division")
    private String division;
    /**
     * label is read as an integer, while every other field here is a string.
     */
    @SerializedName("label")
    private int label;
}
