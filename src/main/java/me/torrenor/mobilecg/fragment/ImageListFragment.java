/*
 * Shows a list of image folders and reports which one the user taps. onCreate fetches the file
 * helper and the list adapter, onCreateView inflates the layout and keeps it for findViewById, and
 * onViewCreated binds the ListView, attaches the adapter and then fires the optional
 * NormalCallback. The owner fills or empties the list through showAllFolders and clearAllFolders,
 * which forward to the adapter. A tap turns the row's path into a display title and passes
 * position, path and title to the FolderClickListener.
 */
package me.torrenor.mobilecg.fragment;

import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.ImageListAdapter;
import me.torrenor.mobilecg.constant.Constant;
import me.torrenor.mobilecg.listener.FolderClickListener;
import me.torrenor.mobilecg.listener.NormalCallback;
import me.torrenor.mobilecg.model.ImageCell;
import me.torrenor.mobilecg.util.FileUtils;
import me.torrenor.mobilecg.util.interfaces.IFile;

public class ImageListFragment extends BaseFragment {

    ListView listImages;

    IFile fileUtils;
    public ImageListAdapter adapter;

    private FolderClickListener listener;
    private NormalCallback normalCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate, so fileUtils and adapter are already set when the base
        // class's creation logic runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    /**
     * Looks up inside this fragment's own inflated view; returns null before onCreateView and
     * after onDestroyView, because contentView_ is cleared there.
     */
    public android.view.View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    private android.view.View contentView_;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The layout is inflated only when the base class supplies no view; attachToRoot is false
        // because the fragment framework attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.solrofen_fragment_image_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes findViewById return null once the view is gone, and stops
        // the fragment holding the old view hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(android.os.Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onViewCreated(final android.view.View view, final android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChanged();
    }


    public void onViewChanged() {

        listImages = (ListView) findViewById(R.id.list_images);

        if (listImages != null) {
            listImages.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView parent, android.view.View view, int position, long id) {
                    listImages(position);
                }
            });
        }
        // Runs after the click listener is attached, so the list is clickable by the time the
        // adapter and callback are set up.
        viewCreated();
    }

    void viewCreated() {
        // The helpers are fetched again at view time, so the list uses whatever getInstance_
        // returns at this point.
        init();

        adapter.init();
        listImages.setAdapter(adapter);
        // The callback fires only after the adapter is attached, so the owner can safely call
        // showAllFolders from it.
        if (normalCallback != null) {
            normalCallback.onCallback();
        }
    }

    private void init() {
        fileUtils = FileUtils.getInstance_(getContext());
        adapter = ImageListAdapter.getInstance_(getContext());
    }

    public void showAllFolders(List<ImageCell> result) {
        // Adds to the existing rows; call clearAllFolders first to replace the contents.
        adapter.addAll(result);
    }

    public void clearAllFolders() {
        adapter.clearAll();
        System.gc();
    }

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    public void setNormalCallback(NormalCallback normalCallback) {
        this.normalCallback = normalCallback;
    }

    /**
     * The title is the localized "all images" string when the path equals Constant.SD_CARD; any
     * other path is titled with fileUtils.getFileNameWithoutSuffix(path).
     */
    void listImages(int position) {
        ImageCell data = adapter.getItem(position);
        String path = data.getPath();
        String title;
        if (path.equals(Constant.SD_CARD)) {
            title = getString(R.string.solrofen_image_folder_all);
        } else {
            title = fileUtils.getFileNameWithoutSuffix(path);
        }
        listener.onItemClick(position, path, title);
    }

}
