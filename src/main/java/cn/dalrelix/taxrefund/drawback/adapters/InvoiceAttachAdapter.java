/*
 * Binds InvoiceImage items to item_invoice_attach rows, caching each row's views in a ViewHolder
 * kept in the view tag. Each row loads the image from the item's file URL with Glide. A tap on the
 * image opens BigImageActivity with that URL under "key_image_path". The row also shows the serial
 * number, the amount and tax formatted by the item's country, and a status text that carries the
 * remark in parentheses when there is one.
 */
package cn.dalrelix.taxrefund.drawback.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.drawback.activities.BigImageActivity;
import cn.dalrelix.taxrefund.drawback.entities.InvoiceImage;
import cn.dalrelix.taxrefund.home.entities.CountryInfo;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.bumptech.glide.Glide;

public class InvoiceAttachAdapter extends BaseArrayAdapter<InvoiceImage> {

    public InvoiceAttachAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public
    @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder; // 定义一个ViewHolder变量
        if (convertView == null) { // 如果convertView为空
            viewHolder = new ViewHolder(); // 生成一个ViewHolder对象
            convertView = mInflater.inflate(R.layout.item_invoice_attach, null); // 根据指定的Layout生成界面
            // 找到各个控件，并保存在viewHolder里面
            viewHolder.ivInvoice = convertView.findViewById(R.id.ivImage);
            viewHolder.tvSN = convertView.findViewById(R.id.tvSN);
            viewHolder.tvAmount = convertView.findViewById(R.id.tvAmount);
            viewHolder.tvTax = convertView.findViewById(R.id.tvTax);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            convertView.setTag(viewHolder); // 在ViewHolder里面存储状态信息
        } else {
            viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder里面存储的状态信息
        }
        // Declared final so the click listener below can capture the item at this position.
        final InvoiceImage item = getItem(position);
        // 设置发票图像
        viewHolder.ivInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toView = new Intent(mContext, BigImageActivity.class);
                toView.putExtra("key_image_path", item.getFileUrl());
                mContext.startActivity(toView);
            }
        });
        Glide.with(mContext).load(item.getFileUrl()).into(viewHolder.ivInvoice);
        viewHolder.tvSN.setText(item.getInvoiceSN());
        // 判断是否使用国内币种，不是就显示为外币
        CountryInfo country = item.getCountry();
        // With no country, both amounts get a "￥" prefix and no currency. Otherwise sign, amount
        // and currency are joined: sign "$", amount 10 and currency "USD" give "$10(USD)".
        if (country == null) {
            viewHolder.tvAmount.setText("￥" + item.getAmount());
            viewHolder.tvTax.setText("￥" + item.getTaxAmount());
        } else {
            viewHolder.tvAmount.setText(country.getSign() + item.getAmount() + "(" + country.getCurrency() + ")");
            viewHolder.tvTax.setText(country.getSign() + item.getTaxAmount() + "(" + country.getCurrency() + ")");
        }
        // 设置审核状态备注
        if (StringUtil.isBlank(item.getRemark())) {
            viewHolder.tvStatus.setText(item.getStatusText());
        } else {
            viewHolder.tvStatus.setText(item.getStatusText() + "(" + item.getRemark() + ")");
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView ivInvoice;
        TextView tvSN;
        TextView tvAmount;
        TextView tvTax;
        TextView tvStatus;
    }
}
