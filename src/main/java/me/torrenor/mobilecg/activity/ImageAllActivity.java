/*
 * Shows a grid of images from a semicolon-separated URL string passed in the intent and reports
 * which image was tapped. onCreate reads the string before the layout is set. Setting the layout
 * binds the grid, back button and menu icon. Then afterViews builds the adapter, splits the string
 * into one ImageCell per URL and attaches the adapter to the grid. A tap returns RESULT_OK with
 * the tapped grid position and closes without a transition animation.
 */
package me.torrenor.mobilecg.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.ImageGridAdapter;
import me.torrenor.mobilecg.constant.ImageCellType;
import me.torrenor.mobilecg.model.ImageCell;

/**
 * Class is purposed as a display of all the images of a url list
 */
public class ImageAllActivity extends BaseActivity {

    /**
     * All URLs travel in one string separated by ';', for example "a.jpg;b.jpg".
     */
    public static final String URLS_EXTRA = "pic_url";

    TextView txtIconMenu;

    GridView gridImages;

    // url list
    String urls;

    // url data list
    private List<ImageCell> datas = null;

    /**
     * Created in afterViews; fillDatas needs it before it can add cells.
     */
    ImageGridAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before the layout is set, so afterViews already sees urls.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.solrofen_activity_image_all);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    /**
     * Each overload rebinds the views and reruns afterViews, which builds a new adapter and data
     * list.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level ECLAIR, a first back press goes to onBackPressed; super.onKeyDown still
        // runs in every case.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onViewChanged(Activity hasViews) {
        gridImages = (GridView) hasViews.findViewById(R.id.grid_images);
        txtIconMenu = (TextView) hasViews.findViewById(R.id.txt_icon_menu);
        // Only the back view's click is needed, so it is not kept in a field.
        View view = hasViews.findViewById(R.id.txt_icon_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnActionBackClick();
                }
            });
        }
        if (gridImages != null) {
            gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the adapter position, which equals the URL's index in the split
                    // string.
                    ImageAllActivity.this.onItemClick(position);
                }
            });
        }
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Without the extra, urls stays null and fillDatas leaves the grid empty.
            if (extras_.containsKey(URLS_EXTRA)) {
                urls = extras_.getString(URLS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * back button Event handling
     */
    void btnActionBackClick() {
        onBackPressed();
    }

    void afterViews() {
        // setting adapter
        adapter = ImageGridAdapter.getInstance_(this);
        // INVISIBLE hides the menu icon but keeps its space in the title bar layout.
        txtIconMenu.setVisibility(View.INVISIBLE);

        setTitleText(R.string.solrofen_title_image_all);
        fillDatas(urls);
    }

    /**
     * Item click event handling
     */
    void onItemClick(int position) {
        Intent intent = new Intent();
        // The position is the index in datas; for example, tapping the second image of "a;b" sends
        // 1.
        intent.putExtra("position", position);
        setResult(RESULT_OK, intent);
        finish();
        // Zero resources right after finish make the close play no animation.
        overridePendingTransition(0, 0);
    }

    /**
     * assign the data to the url adapter
     */
    private void fillDatas(String urls) {
        datas = new ArrayList<>();
        if (urls != null) {
            // split drops trailing empty parts, so "a;b;" yields two cells; each URL fills both of
            // the first two ImageCell arguments.
            String[] imgUrls = urls.split(";");
            for(String url : imgUrls) {
                datas.add(new ImageCell(url, url, null, ImageCellType.IMAGE, false, 0, 0, 0, 0));
            }
        }
        // The adapter is given the grid before the cells are added and before it is attached to
        // that grid.
        adapter.init(gridImages, null, null, false);
        adapter.addAll(datas);
        gridImages.setAdapter(adapter);
    }
}
