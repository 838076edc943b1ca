/*
 * Shows beauty templates in a RecyclerView and tracks which one is selected through each item's
 * select flag. init must be called first because it creates the list; addAll then replaces the
 * whole contents. Templates are addressed either by list position or by their own getIndex value,
 * and the lookups by index fall back to the first entry when nothing matches, while getSelectIndex
 * returns 1 when nothing is selected.
 */
package me.torrenor.mobilecg.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobilecg.R;
import me.torrenor.mobilecg.adapter.viewholder.TemplateViewHolder;
import me.torrenor.mobilecg.model.TemplateData;

public class TemplateListAdapter extends RecyclerView.Adapter<TemplateViewHolder> {

    private List<TemplateData> datas;
    private Context context;
    private AdapterView.OnItemClickListener listener;

    private TemplateListAdapter(Context context) {
        this.context = context;
    }

    public static TemplateListAdapter getInstance_(Context context) {
        return new TemplateListAdapter(context);
    }

    public void init(AdapterView.OnItemClickListener listener) {
        datas = new ArrayList<>();
        this.listener = listener;
    }

    public void addAll(List<TemplateData> tempDatas) {
        datas.clear();
        datas.addAll(tempDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @SuppressLint("InflateParams")
    @Override
    public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.solrofen_item_beauty_template, null);
        return new TemplateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TemplateViewHolder vh, int position) {
        // A tap marks only this row as selected and redraws all rows, then reports to the listener
        // with a null parent view and an id of 0; position is the value captured at bind time.
        vh.bind(datas.get(position), () -> {
            selectOne(position);
            if (listener != null) {
                listener.onItemClick(null, vh.itemView, position, 0L);
            }
        });
    }

    // 所有的template都enable，或者disable
    public void setTemplateEnable(boolean isEnable) {
        datas.size();
        for (TemplateData data : datas) {
            data.setEnable(isEnable);
        }
        notifyDataSetChanged();
    }

    public TemplateData getOneData(int position) {
        return datas.get(position);
    }

    public TemplateData getOneDataByIndex(int index) {
        for (TemplateData data : datas) {
            if (data.getIndex() == index) {
                return data;
            }
        }
        // With no match the first template is returned; on an empty list this get throws.
        return datas.get(0);
    }

    public int getPositionByTemplateIndex(int index) {
        for (int i = 0; i < datas.size(); i++) {
            TemplateData data = datas.get(i);
            if (data.getIndex() == index) {
                return i;
            }
        }
        // 0 is returned both for a match in the first row and for no match at all.
        return 0;
    }

    public void selectOne(int position) {
        for (int i = 0; i < datas.size(); i++) {
            datas.get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    public void selectOneByIndex(int index) {
        // Sets the same flags as selectOne but matches by template index, and sends no notify
        // call, so rows keep their old look until they are next bound.
        for (int i = 0; i < datas.size(); i++) {
            TemplateData templateData = datas.get(i);
            datas.get(i).setSelect(templateData.getIndex() == index);
        }
    }

    public void changeTemplateStrength(int index, int strength) {
        // With no matching index, position stays 0 and the first template gets the strength; e.g.
        // indexes [1,2,3] and index 9 update the row at position 0.
        int position = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getIndex() == index) {
                position = i;
                break;
            }
        }
        datas.get(position).setStrength(strength);
    }

    public int getSelectIndex() {
        for (TemplateData data : datas) {
            if (data.isSelect()) {
                return data.getIndex();
            }
        }
        // 1 is returned when no template is selected.
        return 1;
    }
}
