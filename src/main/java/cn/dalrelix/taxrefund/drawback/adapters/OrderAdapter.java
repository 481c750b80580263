/*
 * Binds RefundOrder items to item_refund_order rows, reusing recycled views through a ViewHolder
 * kept in the view tag. Each row shows the order serial number and the company name, or a
 * placeholder when the order has no company. It also shows a line with the invoice count and tax
 * amount, and a status label chosen from the order status code.
 */
package cn.dalrelix.taxrefund.drawback.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.drawback.entities.RefundOrder;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;

public class OrderAdapter extends BaseArrayAdapter<RefundOrder> {
    private int colorRed = Color.parseColor("#FF0000");
    private int colorGreen = Color.parseColor("#09C51F");

    public OrderAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public
    @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder; // 定义一个ViewHolder变量
        if (convertView == null) { // 如果convertView为空
            viewHolder = new ViewHolder(); // 生成一个ViewHolder对象
            convertView = mInflater.inflate(R.layout.item_refund_order, null); // 根据指定的Layout生成界面
            // 找到各个控件，并保存在viewHolder里面
            viewHolder.tvSerialNumber = convertView.findViewById(R.id.tvSerialNumber);
            viewHolder.tvCompany = convertView.findViewById(R.id.tvCompany);
            viewHolder.tvInfo = convertView.findViewById(R.id.tvInfo);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            convertView.setTag(viewHolder); // 在ViewHolder里面存储状态信息
        } else {
            viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder里面存储的状态信息
        }
        RefundOrder item = getItem(position);
        viewHolder.tvSerialNumber.setText(item.getOrderSN());
        CompanyInfo company = item.getCompany();
        // A null company shows the placeholder "暂时没有公司", so a recycled view never keeps the
        // previous row's company name.
        if (company == null) {
            viewHolder.tvCompany.setText("暂时没有公司");
        } else {
            viewHolder.tvCompany.setText(company.getName());
        }
        // 判断是否使用国内币种，不是就显示为外币
        CountryInfo country = item.getCountry();
        // With a country, tax count 2, sign "$", tax amount 15 and name "US" give
        // "2张发票，税金：$15(US)". Without a country, the sign and name are dropped.
        if (country != null) {
            viewHolder.tvInfo.setText(item.getTaxCount() + "张发票，税金：" + country.getSign() + item.getTaxAmount() + "(" + country.getName() + ")");
        } else {
            viewHolder.tvInfo.setText(item.getTaxCount() + "张发票，税金：" + item.getTaxAmount());
        }
        // Default for any status code the switch does not list, so an unknown code still replaces
        // the text left in a recycled row.
        String statusTxt = "[未知状态]";
        // Two sets of codes are mapped: 100 to 103, and 0, 10, 20, 30, 40. Codes 102 and 30 share
        // one label, as do 103 and 40, so both sets end in the same two labels.
        switch (item.getOrderStatus()){
            case 100:
                statusTxt = "待收票";
                break;
            case 101:
                statusTxt = "已收票";
                break;
            case 102:
                statusTxt = "退税中";
                break;
            case 103:
                statusTxt = "已退税";
                break;
            case 0:
                statusTxt = "待发货";
                break;
            case 10:
                statusTxt = "已发货";
                break;
            case 20:
                statusTxt = "已收货";
                break;
            case 30:
                statusTxt = "退税中";
                break;
            case 40:
                statusTxt = "已退税";
                break;
        }
        viewHolder.tvStatus.setText(statusTxt);
        return convertView;
    }

    private class ViewHolder {
        TextView tvSerialNumber;
        TextView tvCompany;
        TextView tvCountry;
        TextView tvInfo;
        TextView tvStatus;
    }

}
