/*
 * Shows a single-choice list of status entries, reusing the item_select_company row layout and its
 * companyName text view for each status name. The row whose position equals selectedPosition gets
 * the check_on icon and every other row gets check_off. setSelected updates that position and
 * refreshes the list.
 */
package cn.dalrelix.taxrefund.home.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.home.entities.StatusEntity;

import java.util.HashMap;
import java.util.Map;

public class SelectStatusAdapter extends BaseArrayAdapter<StatusEntity> {

    Map<Integer, Boolean> mSelectMap = new HashMap<>();

    private int selectedPosition;

    /**
     * Positions at or beyond getCount reset to 0, so a choice left stale after the list shrinks
     * selects the first status. Before any call, selectedPosition holds the int default 0, so the
     * first row starts checked.
     */
    public void setSelected(int pos) {
        selectedPosition = pos;
        if (pos >= getCount()) {
            selectedPosition = 0;
        }

        notifyDataSetChanged();
    }


    public SelectStatusAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        ViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new ViewHolder();

            view = mInflater.inflate(R.layout.item_select_company, null);

            viewHolder.myDiver = view.findViewById(R.id.myDiver);
            viewHolder.tvCompanyName = view.findViewById(R.id.companyName);
            viewHolder.ivSelect = view.findViewById(R.id.ivSelect);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        StatusEntity entity = getItem(position);
        viewHolder.tvCompanyName.setText(entity.getStatusName());

        // Both branches set the icon, so a recycled row never keeps the previous row's check
        // state.
        if (position == selectedPosition) {
            viewHolder.ivSelect.setBackgroundResource(R.mipmap.check_on);
        } else {
            viewHolder.ivSelect.setBackgroundResource(R.mipmap.check_off);
        }

        return view;
    }

    private class ViewHolder {
        View myDiver;
        TextView tvCompanyName;
        ImageView ivSelect;
    }
}
