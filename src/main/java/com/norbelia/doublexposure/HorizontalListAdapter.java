/*
 * Shows each item's bitmap as a thumbnail row in a RecyclerView and passes row clicks to a
 * CustomItemClickListener together with the row's adapter position. The adapter keeps a reference
 * to the list it is given, so the item count and the bound images come from that list. One click
 * listener is attached when a row view is created, not each time a row is bound.
 */
package com.norbelia.doublexposure;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class HorizontalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<HorizontalListSingleItem> dataSet;
    private final static String TAG = "flow";
    private CustomItemClickListener listener;

    public HorizontalListAdapter(List<HorizontalListSingleItem> dataSet,CustomItemClickListener listener) {
        Log.i(TAG, "HorizontalListAdapter: ");
        this.dataSet = dataSet;
        this.listener = listener;
    }

    static class ThumbnailsViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;

        public ThumbnailsViewHolder(View v) {
            super(v);
            Log.i(TAG, "ThumbnailsViewHolder: ");
            thumbnail = v.findViewById(R.id.thumbnail);
        }
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.i(TAG, "onCreateViewHolder: ");
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_thumbnail_item,viewGroup,false);
        final ThumbnailsViewHolder thumbnailsViewHolder = new ThumbnailsViewHolder(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "onClick: ");
                // The position is read when the click happens, so it matches the row's current
                // binding; RecyclerView gives NO_POSITION (-1) while the adapter is updating.
                listener.onItemClick(v,thumbnailsViewHolder.getAdapterPosition());
            }
        });
        return thumbnailsViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HorizontalListSingleItem horizontalListSingleItem = dataSet.get(position);
        Log.i(TAG, "onBindViewHolder: ");
        // The cast holds because onCreateViewHolder returns only ThumbnailsViewHolder instances.
        ThumbnailsViewHolder thumbnailsViewHolder = (ThumbnailsViewHolder) holder;
        thumbnailsViewHolder.thumbnail.setImageBitmap(horizontalListSingleItem.getImage());
        thumbnailsViewHolder.thumbnail.setScaleType(ImageView.ScaleType.FIT_START);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

}
