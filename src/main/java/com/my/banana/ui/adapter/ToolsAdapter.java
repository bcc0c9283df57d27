/*
 * Binds ToolsBean items to views inflated from the layout id passed in, so one adapter serves
 * different item layouts. Each bind sets the icon resource and name and installs a click listener
 * that reports the RecyclerView, the tapped view and the holder's current adapter position. The
 * RecyclerView is remembered when the adapter is attached and is null in the callback before that.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.my.banana.R;
import com.my.banana.bl.bizinterface.model.ToolsBean;

import java.util.ArrayList;
import java.util.List;

/** The home screen's tool entries: icon and name, in the given item layout. */
public class ToolsAdapter extends RecyclerView.Adapter<ToolsAdapter.Holder> {
    private final Context context;
    private final int layoutId;
    /**
     * Empty until setData, so the count starts at 0; setData keeps the caller's list itself.
     */
    private List<ToolsBean> data = new ArrayList<>();
    private OnItemClickListener listener;
    private RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    public ToolsAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setData(List<ToolsBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        // Read at click time, so it can be set or replaced after items are bound; while it is
        // null, taps do nothing.
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Stored only so the click callback can pass it on.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ToolsBean bean = data.get(position);
        holder.icon.setImageResource(bean.getIcon());
        holder.name.setText(bean.getName());
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The position is read at click time, not taken from bind, so it follows later
                // moves; it is RecyclerView.NO_POSITION (-1) while the item is being removed.
                listener.onItemClick(recyclerView, v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
        }
    }
}
