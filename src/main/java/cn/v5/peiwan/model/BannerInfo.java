/*
 * Gson-mapped container holding two lists of banner entries, filled from the JSON keys "carousel"
 * and "central"; Lombok generates accessors and builders.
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
public class BannerInfo {
    @SerializedName("carousel")
    List<BannerItem> carousel;

    @SerializedName("central")
    List<BannerItem> central;
}
