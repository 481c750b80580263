/*
 * Binds UploadedInvoice items to item_invoice rows, caching views in a ViewHolder kept in the view
 * tag. Each row shows the invoice serial number, the creation time and a summary of uploaded
 * versus valid attachments. It also shows a review label, colored colorGreen for approved items
 * and colorRed otherwise.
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
import cn.dalrelix.taxrefund.base.STATUS;
import cn.dalrelix.taxrefund.drawback.entities.UploadedInvoice;

public class UploadedInvoiceAdapter extends BaseArrayAdapter<UploadedInvoice> {
    /**
     * Used as the status label's text color in getView.
     */
    int colorGreen = Color.parseColor("#09c51f");
    int colorRed = Color.parseColor("#ff4444");

    public UploadedInvoiceAdapter(@NonNull Context context) {
        super(context);
    }

    @Override
    public
    @NonNull
    View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder; // 定义一个ViewHolder变量
        if (convertView == null) { // 如果convertView为空
            viewHolder = new ViewHolder(); // 生成一个ViewHolder对象
            convertView = mInflater.inflate(R.layout.item_invoice, null); // 根据指定的Layout生成界面
            // 找到各个控件，并保存在viewHolder里面
            viewHolder.tvSerialNumber = convertView.findViewById(R.id.tvSerialNumber);
            // The creation time goes into the view with id tvTime, and the summary goes into
            // tvInfo.
            viewHolder.tvCreateTime = convertView.findViewById(R.id.tvTime);
            viewHolder.tvDescription = convertView.findViewById(R.id.tvInfo);
            viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            convertView.setTag(viewHolder); // 在ViewHolder里面存储状态信息
        } else {
            viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder里面存储的状态信息
        }
        UploadedInvoice theItem = getItem(position);
        viewHolder.tvSerialNumber.setText(theItem.getInvoiceSN());
        viewHolder.tvCreateTime.setText(theItem.getCreateTime());
        // Example: attachment count 5 and approved count 3 give "上传5张，有效3张".
        String desc = "上传" + theItem.getAttachCount() + "张，有效" + theItem.getApprovedCount() + "张";
        viewHolder.tvDescription.setText(desc);
        // Only STATUS.APPROVED gets the reviewed label. Any other status, known or not, shows
        // "未审核" in colorRed.
        if (theItem.getStatus() == STATUS.APPROVED) {
            viewHolder.tvStatus.setText("已审核");
            viewHolder.tvStatus.setTextColor(colorGreen);
        } else {
            viewHolder.tvStatus.setText("未审核");
            viewHolder.tvStatus.setTextColor(colorRed);
        }
        return convertView;
    }


    private class ViewHolder {
        TextView tvSerialNumber;
        TextView tvCreateTime;
        TextView tvDescription;
        TextView tvStatus;
    }
}
