/*
 * Holds one game's configuration as Gson reads it from JSON, with lists of zones, divisions, match
 * modes and picture URLs, and serves as a banner entity whose URL is its first picture.
 */
package cn.v5.peiwan.model;

import cn.v5.peiwan.widget.RecyclerBanner;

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
public class GameConfig implements RecyclerBanner.BannerEntity {
    @SerializedName("type")
    private String gameName;
    @SerializedName("game_zone")
    private List<String> gameZones;
    @SerializedName("division")
    private List<String> gameDivsion;
    @SerializedName("match_mode")
    private List<String> matchMode;
    @SerializedName("picture_url")
    private List<String > bannerUrl;

    @Override
    public String getUrl() {
        // A null or empty picture list gives null; with two pictures, the first one is the banner
        // URL.
        return bannerUrl != null && bannerUrl.size() > 0 ? bannerUrl.get(0) : null;
    }
}
