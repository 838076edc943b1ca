/*
 * Builds the list of beauty templates from parallel resource arrays and applies a chosen template
 * and strength to the camera. getAllTemplateData fills the list and an index-keyed map once per
 * handler object. Per-alias strengths come from the camera handler's template map, with a fixed
 * default when an alias has no entry. The template flagged as selected is the one whose index
 * matches the index saved in config. setTemplateStength and updateTemplate look templates up
 * through the lazily built map, so they work before any explicit list request.
 */
package me.torrenor.mobilecg.handler;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.handler.interfaces.ICamera;
import me.torrenor.mobilecg.handler.interfaces.IConfig;
import me.torrenor.mobilecg.handler.interfaces.ITemplateData;
import me.torrenor.mobilecg.model.TemplateData;

public class TemplateHandler implements ITemplateData {

    private Context context_;

    /**
     * Stays null until the first getAllTemplateData call, which then returns the same list every
     * time; datasMap is keyed by each template's resource index value, not by its position in the
     * list.
     */
    private List<TemplateData> datas = null;
    private SparseArray<TemplateData> datasMap = new SparseArray<>();

    IConfig config;
    ICamera cameraHandler;

    private TemplateHandler(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Builds a new handler on every call, so the cached list and map belong to that one object and
     * are not shared between callers.
     */
    public static TemplateHandler getInstance_(Context context){
        return new TemplateHandler(context);
    }

    private void init_(){ config = ConfigHandler.getInstance_(context_);
        cameraHandler = CameraHandler.getInstance_(context_);
    }

    @Override
    public List<TemplateData> getAllTemplateData() {
        if(datas != null){
            return datas;
        }
        datas = new ArrayList<>();
        // These arrays are read by position i up to names.length, so alias, indexs and
        // templateColors must each hold at least as many entries as names.
        String[] names = context_.getResources().getStringArray(R.array.solrofen_beauty_template_names);
        String[] alias = context_.getResources().getStringArray(R.array.solrofen_beauty_template_alias);
        int[] indexs = context_.getResources().getIntArray(R.array.solrofen_beauty_template_indexs);
        int index = config.getFaceBeautyTemplateIndex();
        Map<String, Integer> maps = cameraHandler.getBeautyTemplateMap();

        int[] templateColors = context_.getResources().getIntArray(R.array.solrofen_template_colors);

        TemplateData data;
        for(int i = 0; i < names.length; i++){

            Integer strength = maps.get(alias[i]);
            // An alias missing from the camera's map gets strength 86.
            if(strength == null){
                strength = 86;
            }
            // The image name is the fixed prefix plus the alias, and the template counts as
            // selected only when its index value equals the index saved in config.
            data = new TemplateData(indexs[i], names[i], alias[i], "solrofen_font_img_beauty_filter_" + alias[i], indexs[i] == index,
                    false, strength,templateColors[i]);

            datas.add(data);
            datasMap.put(indexs[i], data);

        }
        return datas;
    }

    @Override
    public void setTemplateStength(int index, int strength) {

        TemplateData data = getTemplateDataByIndex(index);

        // Both the selected index and the text form of the whole alias-to-strength map are written
        // to config.
        config.setFaceBeautyTemplateIndex(index);
        config.setFaceBeautyTemplateValue(setTemplateValue(data.getAlias(), strength));

        cameraHandler.setFaceBeautyColorAndLight(-1, config.getFaceBeautyLightLevel());
        cameraHandler.setFaceBeautyTemplate(index, strength);
    }

    @Override
    public void updateTemplate() {

        // Reapplies the template saved in config, returning without any camera call when that
        // index is not a known template.
        TemplateData data = getTemplateDataByIndex(config.getFaceBeautyTemplateIndex());
        if(data == null) return;

        cameraHandler.setFaceBeautyColorAndLight(-1, config.getFaceBeautyLightLevel());
        Integer strength = cameraHandler.getBeautyTemplateMap().get(data.getAlias());
        // A strength in the camera's current map wins; otherwise the strength captured when the
        // list was built is used.
        cameraHandler.setFaceBeautyTemplate(data.getIndex(), strength != null ? strength : data.getStrength());

    }

    private TemplateData getTemplateDataByIndex(int index){
        // An empty map means the list has not been built yet, so building it fills the map before
        // the lookup.
        if(datasMap.size() == 0){
            getAllTemplateData();
        }
        return datasMap.get(index);
    }

    /**
     * Puts the new strength under the alias in the map returned by the camera handler and returns
     * that map's toString text, which becomes the config value.
     */
    private String setTemplateValue(String alias, int strength){
        Map<String, Integer> map = cameraHandler.getBeautyTemplateMap();
        map.put(alias, strength);
        return map.toString();
    }
}
