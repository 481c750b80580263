/*
 * Renders each CompanyInfo held by the inherited array adapter as a list row with its Chinese
 * name, English name and English address. getView inflates item_company only when no row view is
 * passed in, and keeps the three text views in a ViewHolder stored as the view's tag. It refills
 * them on every call, so a recycled row never keeps an earlier company's text.
 */
package cn.dalrelix.taxrefund.home.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;

public class CompanyAdapter extends BaseArrayAdapter<CompanyInfo> {

    public CompanyAdapter(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_company, null);

            viewHolder.tvNameCN = view.findViewById(R.id.tvNameCH);
            viewHolder.tvNameEN = view.findViewById(R.id.tvNameEN);
            viewHolder.tvAddress = view.findViewById(R.id.tvAddress);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // When getItem yields null, the row gets fixed placeholder text instead, which also
        // overwrites whatever a recycled row still showed.
        CompanyInfo company = getItem(position);
        if (company != null) {
            viewHolder.tvNameCN.setText(company.getName());
            viewHolder.tvNameEN.setText(company.getNameEN());
            viewHolder.tvAddress.setText(company.getAddressEN());
        } else {
            viewHolder.tvNameCN.setText("[未知公司]");
            viewHolder.tvNameEN.setText("[ Company name is unknown ]");
            viewHolder.tvAddress.setText("[ Address is unknown ]");
        }

        return view;
    }

    private class ViewHolder {
        TextView tvNameCN;
        TextView tvNameEN;
        TextView tvAddress;
    }
}
