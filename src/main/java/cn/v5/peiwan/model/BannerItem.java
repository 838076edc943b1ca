/*
 * One banner entry with an image url and a link, filled by Gson and usable wherever RecyclerBanner
 * expects a BannerEntity.
 */
package cn.v5.peiwan.model;

import cn.v5.peiwan.widget.RecyclerBanner;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BannerItem implements RecyclerBanner.BannerEntity {
    @SerializedName("url")
    private String url;
    @SerializedName("link")
    private String link;

    /**
     * Package-private constructor that sets only url, leaving link null.
     */
    BannerItem(String url) {
        this.url = url;
    }
}
