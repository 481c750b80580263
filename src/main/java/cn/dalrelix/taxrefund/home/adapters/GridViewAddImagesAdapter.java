/*
 * Backs an editable image grid that shows the images in the list plus one trailing add tile, up to
 * MAX_IMAGES cells. Each image cell loads its "imageSrc" through Glide and shows a delete button
 * that removes that entry from the shared list and refreshes the grid. The add tile is the cell at
 * position mData.size().
 */
package cn.dalrelix.taxrefund.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dalrelix.taxrefund.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridViewAddImagesAdapter extends BaseAdapter {
    private static final int MAX_IMAGES = 9;
    private Context mContext;
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;

    public GridViewAddImagesAdapter(Context ctx, List<Map<String, Object>> data){
        this.mContext = ctx;
        this.mData = data;

        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // One extra cell is counted for the add tile and dropped when it would pass MAX_IMAGES: 8
        // images give 9 cells, the last being the add tile, while 9 images give 10, so 9 cells of
        // images are returned.
        int count = mData == null ? 1 : mData.size() + 1;

        return count > MAX_IMAGES ? mData.size() : (mData == null ? 1 : mData.size()+1);
    }

    public void setData(List<Map<String, Object>> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addData(Map<String, Object> data) {
        if (mData == null)
            mData = new ArrayList<Map<String, Object>>();
        mData.add(data);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_invoice_image, viewGroup, false);
            viewHolder.imageView = view.findViewById(R.id.ivImage);
            viewHolder.delImage = view.findViewById(R.id.deleteImage);
            viewHolder.viewIsAdd = view.findViewById(R.id.viewIsAdd);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The listener reads its position back from this tag, so it removes the entry for the row
        // as last bound.
        viewHolder.delImage.setTag(position);

        // Positions below the list size are image cells; the single position past the end is the
        // add tile, whose delete button is hidden.
        if (mData != null && position < mData.size()) {
            String imgSrc = (String) mData.get(position).get("imageSrc");
            Glide.with(mContext).load(imgSrc).into(viewHolder.imageView);

            viewHolder.viewIsAdd.setVisibility(View.GONE);
            viewHolder.delImage.setVisibility(View.VISIBLE);

            viewHolder.delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    // Removal shifts later entries down one index; notifyDataSetChanged then
                    // rebinds every cell so tags match the new indices, and the add tile returns
                    // once the count drops below the cap.
                    mData.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.viewIsAdd.setVisibility(View.VISIBLE);
            viewHolder.delImage.setVisibility(View.GONE);
        }

        return view;
    }


    private class ViewHolder {
        View viewIsAdd;
        ImageView imageView;
        ImageView delImage;
    }
}
