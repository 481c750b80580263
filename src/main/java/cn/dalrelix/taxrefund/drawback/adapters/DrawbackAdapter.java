/*
 * Renders DrawbackEntity rows from the item_drawback layout, reusing recycled row views through a
 * ViewHolder stored in each view's tag. Each row shows the company, an info line whose text from
 * the "￥" sign to the end is tinted, and a status label. Status 0 uses the notApply color and any
 * other status uses the applied color. The checkbox is shown or removed for all rows at once
 * according to setShowCheck, which only affects rows drawn after the call.
 */
package cn.dalrelix.taxrefund.drawback.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseArrayAdapter;
import cn.dalrelix.taxrefund.home.entities.DrawbackEntity;

/**
 * Uses the raw BaseArrayAdapter type, so getItem returns an untyped item that getView casts to
 * DrawbackEntity.
 */
public class DrawbackAdapter extends BaseArrayAdapter {
    /**
     * Read on every getView call; changing it does not redraw rows already on screen.
     */
    boolean showCheck = false;
    int notApply = Color.parseColor("#FF0000");
    int applied = Color.parseColor("#09C51F");
    public DrawbackAdapter(@NonNull Context context) {
        super(context);
    }
    public void setShowCheck(boolean isShow){
        showCheck = isShow;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final ViewHolder viewHolder; // 定义一个ViewHolder变量
        if (convertView == null) { // 如果convertView为空
            viewHolder = new ViewHolder(); // 生成一个ViewHolder对象
            convertView = mInflater.inflate(R.layout.item_drawback, null); // 根据指定的Layout生成界面
            viewHolder.tvCompany = convertView.findViewById(R.id.tvCompany);
            viewHolder.tvInfo = convertView.findViewById(R.id.tvInfo);
           viewHolder.tvStatus = convertView.findViewById(R.id.tvStatus);
            viewHolder.theCheck = convertView.findViewById(R.id.theCheck);
            convertView.setTag(viewHolder); // 在ViewHolder里面存储状态信息
        } else {
            viewHolder = (ViewHolder) convertView.getTag(); // 取出ViewHolder里面存储的状态信息
        }
        DrawbackEntity item = (DrawbackEntity) getItem(position);
        // Visibility is set in both branches because a recycled row keeps whatever visibility its
        // previous position left.
        if(showCheck){
            viewHolder.theCheck.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.theCheck.setVisibility(View.GONE);
        }
        viewHolder.tvCompany.setText(item.getCompany());
        //change the color of "￥***"：
        String infoStr = item.getInfo();
        SpannableString span = new SpannableString( item.getInfo());
        // Example: info "abc￥12" gives startIndex 3 and endIndex 6, so the span covers "￥12".
        int startIndex = infoStr.indexOf("￥");
        int endIndex =infoStr.length();
        // Only status 0 counts as not applied; every other value takes the applied branch.
        if(item.getStatus() == 0){
            //未申请
            span.setSpan(new ForegroundColorSpan(notApply), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tvInfo.setText(span);
            viewHolder.tvStatus.setText("未申请");
            viewHolder.tvStatus.setTextColor(notApply);
        }
        else{
            //已申请
            span.setSpan(new ForegroundColorSpan(applied), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.tvInfo.setText(span);
            viewHolder.tvStatus.setText("已申请");
            viewHolder.tvStatus.setTextColor(applied);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tvCompany;
        TextView tvInfo;
        TextView tvStatus;
        CheckBox theCheck;
    }
}
