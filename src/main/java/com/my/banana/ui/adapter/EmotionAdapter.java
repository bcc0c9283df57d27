/*
 * Shows one page of the data list at a time: getItemCount and onBindViewHolder turn an adapter
 * position into an index into data by adding currentPage*PAGE_SIZE. Selection and highlight are
 * kept as those whole-list indexes, so they survive page changes and a highlighted item is marked
 * again whenever its page is bound. setData and setCurrentPage redraw the whole list.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.AnchorDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * An anchor's emotions, a page of PAGE_SIZE at a time. Tapping one selects and highlights it;
 * indexes are into the whole emotion list.
 */
public class EmotionAdapter extends RecyclerView.Adapter<EmotionAdapter.Holder> {
    static final int PAGE_SIZE = 14;
    private final Context context;
    private List<AnchorDetail.SampleBean> emotions;
    /**
     * Starts empty, so the count is 0 before setData; setData keeps the caller's list itself.
     */
    private List<AnchorDetail.SampleBean> data = new ArrayList<>();
    private int currentPage;
    private int selectedIndex;
    /**
     * -1 means nothing is highlighted, as no index matches it.
     */
    private int highlightIndex = -1;

    public EmotionAdapter(Context context) {
        this.context = context;
    }

    public List<AnchorDetail.SampleBean> getEmotions() {
        return emotions;
    }

    public void setEmotions(List<AnchorDetail.SampleBean> emotions) {
        this.emotions = emotions;
    }

    public void setData(List<AnchorDetail.SampleBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /** Moves the highlight from previous to index. */
    public void setHighlight(int index, int previous) {
        highlightIndex = index;
        // A redraw is asked for only when previous is 0 or more; after -1 the new highlight
        // appears at the next bind.
        if (previous >= 0) {
            notifyDataSetChanged();
        }
    }

    /** Makes index the chosen emotion: selected and highlighted. */
    public void selectPosition(int index) {
        int previous = highlightIndex;
        setSelectedIndex(index);
        setHighlight(index, previous);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_emotion_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Page 1, position 3 gives index 17.
        int index = currentPage * PAGE_SIZE + position;
        holder.name.setText(data.get(index).getName());
        holder.name.setSelected(index == highlightIndex);
        // The click captures the whole-list index, not the adapter position.
        holder.itemView.setOnClickListener(v -> selectPosition(index));
    }

    @Override
    public int getItemCount() {
        // With 30 items pages 0 and 1 show 14, page 2 shows 2, and page 3 computes -12, which max
        // clamps to 0.
        return Math.max(0, Math.min(PAGE_SIZE, data.size() - currentPage * PAGE_SIZE));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
        }
    }
}
