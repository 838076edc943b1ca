package cn.v5.peiwan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * divisions : 大区
 * zones : 分区（一般为大区下的明细区名）
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class GameConfigV2 {

    /**
     * 大区
     */
    @SerializedName("division")
    private List<String> divisions;
    /**
     * 分区ID和分区
     */
    @SerializedName("zone")
    private Map<String ,String> zones;

    /**
     * 频道类型ID和频道类型
     */
    @SerializedName("type")
    private Map<String, String> types;
}
