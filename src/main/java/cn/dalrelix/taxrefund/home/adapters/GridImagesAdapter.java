/*
 * Backs a read-only image grid in which each entry is a map whose "imageSrc" value Glide loads
 * into a cell; tapping a cell opens BigImageActivity with that path. Data comes in through the
 * constructor, setData or addData, and both setters call notifyDataSetChanged so the grid asks
 * getCount and getView again. Cells use the same item_invoice_image layout as the editable grid,
 * so getView hides the add marker and delete button that layout carries.
 */
package cn.dalrelix.taxrefund.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.drawback.activities.BigImageActivity;
import cn.dalrelix.taxrefund.views.SquareRelativeLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridImagesAdapter extends BaseAdapter {

    private Context mContext;
    private List<Map<String, Object>> mData;
    private LayoutInflater mInflater;
    SquareRelativeLayout squareRelativeLayout;

    public GridImagesAdapter(Context ctx, List<Map<String, Object>> data) {
        this.mContext = ctx;
        this.mData = data;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public GridImagesAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built with the context-only
        // constructor and filled later.
        return mData == null ? 0 : mData.size();
    }

    public void setData(List<Map<String, Object>> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addData(Map<String, Object> data) {
        // The list is created on the first add only when none was supplied; a list passed in is
        // appended to in place, so the caller's list object grows too.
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
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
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

        // The path is read again on every call, recycled cells included, and the click listener is
        // replaced each time, so a tap always opens the image now shown rather than one from an
        // earlier binding.
        String imgSrc = (String) mData.get(i).get("imageSrc");
        Glide.with(mContext).load(imgSrc).into(viewHolder.imageView);

        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toView = new Intent(mContext, BigImageActivity.class);
                toView.putExtra("key_image_path", imgSrc);
                mContext.startActivity(toView);
            }
        });

        viewHolder.viewIsAdd.setVisibility(View.GONE);
        viewHolder.delImage.setVisibility(View.GONE);

        return view;
    }

    private class ViewHolder {
        View viewIsAdd;
        ImageView imageView;
        ImageView delImage;
    }
}
