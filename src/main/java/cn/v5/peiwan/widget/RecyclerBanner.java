/*
 * Wraps a horizontal RecyclerView whose PagerSnapHelper settles on one page after each fling.
 * setDatas copies the caller's list into datas and tells the inner PageAdapter to rebind. Each
 * bound page loads its entity's url with Glide and routes taps to the listener. The listener is
 * read at tap time, so one set later also applies to pages already bound.
 */
package cn.v5.peiwan.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: its entities' pictures side by side, one page at a time; a tap on a page hands that
 * page's entity to the click listener.
 */
public class RecyclerBanner extends FrameLayout {

    /** What a banner page shows: a picture. */
    public interface BannerEntity {
        String getUrl();
    }

    public interface OnPagerClickListener {
        void onClick(BannerEntity entity);
    }

    private final RecyclerView recyclerView;
    /**
     * An owned copy of the entities, so the caller's list can change afterwards without touching
     * the banner.
     */
    private final List<BannerEntity> datas = new ArrayList<>();
    private OnPagerClickListener onPagerClickListener;

    public RecyclerBanner(Context context) {
        this(context, null);
    }

    public RecyclerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new PageAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null list clears the banner: setDatas(null) leaves getItemCount at 0.
     */
    public void setDatas(List<? extends BannerEntity> list) {
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setOnPagerClickListener(OnPagerClickListener onPagerClickListener) {
        this.onPagerClickListener = onPagerClickListener;
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            // Pages fill the whole banner, and CENTER_CROP crops each picture to cover it.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final BannerEntity entity = datas.get(position);
            ImageView image = (ImageView) holder.itemView;
            Glide.with(image.getContext()).load(entity.getUrl()).into(image);
            // Rebinding a recycled page replaces its click listener, so a tap always reports the
            // entity now shown.
            image.setOnClickListener(v -> {
                if (onPagerClickListener != null) {
                    onPagerClickListener.onClick(entity);
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }
}
