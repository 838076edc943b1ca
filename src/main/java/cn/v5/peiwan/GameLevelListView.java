/*
 * Opened for a result through start; the divisions come from the cached price table, and the
 * tapped one returns with RESULT_OK. Backing out sets no result, so the caller sees
 * RESULT_CANCELED.
 */
package cn.v5.peiwan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.v5.peiwan.base.AppConfig;
import cn.v5.peiwan.model.ProductPriceV3;

import java.util.ArrayList;
import java.util.List;

/**
 * The division picker: lists the divisions of the price table and hands the tapped one back to
 * the caller (extra "division").
 */
public class GameLevelListView extends Activity {

    public static final String EXTRA_DIVISION = "division";

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, GameLevelListView.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.game_level_title);
        // Without a price table or its divisions the list stays empty and only back leaves the
        // screen.
        List<String> divisions = new ArrayList<>();
        ProductPriceV3 priceV3 = AppConfig.getProductPriceV3();
        if (priceV3 != null && priceV3.getDivisions() != null) {
            divisions.addAll(priceV3.getDivisions());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, divisions));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // divisions is the list the adapter shows, so position picks the tapped division.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DIVISION, divisions.get(position)));
            finish();
        });
        setContentView(list);
    }
}
