/*
 * Shows a single-choice list of companies in which each row displays the company name and a check
 * icon that is on only for selectedPosition. setSelected records the choice and refreshes the
 * list. The choice is a position, so after the data changes it refers to whatever company now sits
 * at that index; it starts at 0, so the first row begins checked.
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
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;

import java.util.HashMap;
import java.util.Map;

public class SelectCompanyAdapter extends BaseArrayAdapter<CompanyInfo> {

    Map<Integer, Boolean> mSelectMap = new HashMap<>();

    private int selectedPosition;

    /**
     * Positions at or past getCount fall back to the first row; with 3 companies, setSelected(5)
     * selects 0. A negative position is kept and matches no row, so every icon shows check_off.
     */
    public void setSelected(int pos) {
        selectedPosition = pos;
        if (pos >= getCount()) {
            selectedPosition = 0;
        }

        notifyDataSetChanged();
    }


    public SelectCompanyAdapter(@NonNull Context context) {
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

        CompanyInfo entity = getItem(position);
        // A null item gets a placeholder that includes its position, for example 未知公司[ 2 ] at
        // position 2.
        if (entity != null) {
            viewHolder.tvCompanyName.setText(entity.getName());
        } else {
            viewHolder.tvCompanyName.setText("未知公司[ " + position + " ]");
        }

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
