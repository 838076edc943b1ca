/*
 * Gson-mapped record of string fields for a priced listing; each field binds to the JSON key in
 * its annotation, and Lombok generates accessors, equals/hashCode, constructors and a builder.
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
public class CoachPrice {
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
    @SerializedName("label")
    private String label;
    @SerializedName("play_price")
    private String playPrice;
    /**
     * The JSON key is score_price, but Lombok names the accessors after the field, giving
     * getScoresPrice and setScoresPrice.
     */
    @SerializedName("score_price")
    private String scoresPrice;
}
