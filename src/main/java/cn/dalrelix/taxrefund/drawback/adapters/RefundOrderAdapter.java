/*
 * Shows ApprovedInvoice items read-only in the same item_drawback layout used for selectable rows,
 * reusing recycled views through a ViewHolder kept in the view tag. Each row shows the company
 * name, or a placeholder when there is none. It also shows a line with the attachment count and
 * tax amount, adding the country's sign and name when the invoice has a country.
 */
package cn.dalrelix.taxrefund.drawback.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.drawback.entities.ApprovedInvoice;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;

public class RefundOrderAdapter extends BaseArrayAdapter<ApprovedInvoice> {
    private int colorRed = Color.parseColor("#FF0000");
    private int colorGreen = Color.parseColor("#09C51F");

    public RefundOrderAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public
    @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder; // 定义一个ViewHolder变量
        if (convertView == null) { // 如果convertView为空
            viewHolder = new ViewHolder(); // 生成一个ViewHolder对象
            convertView = mInflater.inflate(R.layout.item_drawback, null); // 根据指定的Layout生成界面
            // 找到各个控件，并保存在viewHolder里面
            viewHolder.checkBox = convertView.findViewById(R.id.theCheck);
            viewHolder.tvCompany = convertView.findViewById(R.id.tvCompany);
            viewHolder.tvInfo = convertView.findViewById(R.id.tvInfo);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);

            convertView.setTag(viewHolder); // 在ViewHolder里面存储状态信息
        } else {
            viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder里面存储的状态信息
        }

        ApprovedInvoice invoice = getItem(position);
        // The shared layout's checkbox is removed entirely, while the status text is made
        // INVISIBLE so it still takes up its space in the row.
        viewHolder.checkBox.setVisibility(View.GONE);
        viewHolder.tvStatus.setVisibility(View.INVISIBLE);

        CompanyInfo company = invoice.getCompany();
        // Always set, so a recycled row never keeps an earlier company name.
        if (company == null) {
            viewHolder.tvCompany.setText("暂时没有公司");
        } else {
            viewHolder.tvCompany.setText(company.getName());
        }
        // 判断是否使用国内币种，不是就显示为外币
        CountryInfo country = invoice.getCountry();
        // Example: attachment count 3, sign "$", tax 20 and name "US" give "3张发票，税金：$20(US)". With
        // no country the line is "3张发票，税金：20".
        if (country != null) {
            viewHolder.tvInfo.setText(invoice.getAttachCount() + "张发票，税金：" + country.getSign() + invoice.getTaxAmount() + "(" + country.getName() + ")");
        } else {
            viewHolder.tvInfo.setText(invoice.getAttachCount() + "张发票，税金：" + invoice.getTaxAmount());
        }
        return convertView;
    }



    private class ViewHolder {
        CheckBox checkBox;
        TextView tvCompany;
        TextView tvInfo;
        TextView tvStatus;
    }
}
