/*
 * Renders StatisticInfo rows using the view-holder pattern. A new row inflates item_statistic once
 * and caches its three TextViews in the view's tag, while a recycled row reuses them. Each row's
 * period, quantity and amount are then written into those views.
 */
package cn.dalrelix.taxrefund.mine.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.mine.entities.StatisticInfo;

/**
 * 统计报表的行：期间、数量、金额
 */
public class StatisticAdapter extends BaseArrayAdapter<StatisticInfo> {

    public StatisticAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_statistic, null);
            viewHolder.tvPeriod = convertView.findViewById(R.id.tvPeriod);
            viewHolder.tvQty = convertView.findViewById(R.id.tvQty);
            viewHolder.tvAmount = convertView.findViewById(R.id.tvAmount);
            // The holder rides on the tag, so recycled views skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        StatisticInfo item = getItem(position);
        viewHolder.tvPeriod.setText(item.getPeriod());
        // Prefixing an empty string turns the int into text and avoids setText(int), which would
        // look the number up as a resource id.
        viewHolder.tvQty.setText("" + item.getQty());
        // Float concatenation: 12.5f shows ￥12.5 and 100f shows ￥100.0.
        viewHolder.tvAmount.setText("￥" + item.getAmount());
        return convertView;
    }

    private class ViewHolder {
        TextView tvPeriod;
        TextView tvQty;
        TextView tvAmount;
    }
}
