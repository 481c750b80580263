/*
 * Lists ApprovedInvoice items in item_drawback rows and lets rows be selected with a per-row
 * checkbox. Selection lives in checkMap, keyed by list position, so setData clears it whenever a
 * new list is loaded. getView reads the map to restore each checkbox. onClick writes it when a box
 * is tapped, then tells the CheckChangeListener whether every row is now checked. setAllChecked
 * fills the map for all positions and redraws. The getters walk the positions in order to collect
 * checked rows or sum attachment counts.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class RefundAdapter extends BaseArrayAdapter<ApprovedInvoice> implements View.OnClickListener {
    private int colorRed = Color.parseColor("#FF0000");
    private int colorGreen = Color.parseColor("#09C51F");
    /**
     * Maps position to checked state; a missing key means unchecked. Positions are only valid for
     * the list loaded by the latest setData.
     */
    Map<Integer, Boolean> checkMap = new HashMap<>();
    boolean showCheckIcon = false;
    /**
     * Optional; onClick skips the callback when it is null.
     */
    CheckChangeListener checkChangeListener;

    public RefundAdapter(@NonNull Context context) {
        super(context);
    }

    public void setCheckChangeListener(CheckChangeListener listener) {
        this.checkChangeListener = listener;
    }

    public interface CheckChangeListener {
        /**
         * isAllChecked is true only when every row is checked, including rows that cannot be
         * refunded. position is the row whose box was tapped.
         */
        void onChange(boolean isAllChecked, int position);
    }

    public void setShowCheck(boolean isShow) {
        this.showCheckIcon = isShow;
    }

    @Override
    public void setData(List<ApprovedInvoice> data) {
        // Cleared first because the keys are positions, so a new list would otherwise inherit the
        // previous list's selections.
        checkMap.clear();
        super.setData(data);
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
        // The position travels on the checkbox tag so the shared onClick knows which row was
        // tapped.
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setOnClickListener(this);
        if (invoice.isCanRefund()) {//判断是否能退税，恢复默认状态
            //可退税，需要选择状态
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(isCheckedOf(position));
            viewHolder.tvStatus.setVisibility(View.INVISIBLE);
        } else {
            //不可退税，不能选择状态
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            // A recycled row's box keeps another row's state; this row's stored state is shown.
            viewHolder.checkBox.setChecked(isCheckedOf(position));
            viewHolder.tvStatus.setVisibility(View.VISIBLE);
            viewHolder.tvStatus.setText("金额不足");
            viewHolder.tvStatus.setTextColor(colorRed);
        }
        // Replaces the visibility chosen above. When showCheckIcon is set, every row shows its
        // box, including rows that cannot be refunded; otherwise the box is removed.
        if (this.showCheckIcon) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        CompanyInfo company = invoice.getCompany();
        if (company == null) {
            viewHolder.tvCompany.setText("暂时没有公司");
        } else {
            viewHolder.tvCompany.setText(company.getName());
        }
        // 判断是否使用国内币种，不是就显示为外币
        CountryInfo country = invoice.getCountry();
        if (country != null) {
            viewHolder.tvInfo.setText(invoice.getAttachCount() + "张发票，税金：" + country.getSign() + invoice.getTaxAmount() + "(" + country.getName() + ")");
        } else {
            viewHolder.tvInfo.setText(invoice.getAttachCount() + "张发票，税金：" + invoice.getTaxAmount());
        }
        return convertView;
    }

    private boolean isCheckedOf(int position) {
        // Checking for null first avoids unboxing a missing entry, so positions never touched read
        // as unchecked.
        return checkMap.get(position) == null ? false : checkMap.get(position);
    }

    /**
     * Example: with rows 0 and 2 checked, the ids of items 0 and 2 are put in that order.
     */
    public JSONArray getCheckedIds() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < getCount(); i++) {
            if (isCheckedOf(i)) {
                //choosed
                ApprovedInvoice item = getItem(i);
                jsonArray.put(item.getId());
            }
        }
        return jsonArray;
    }

    public List<ApprovedInvoice> getSelectInvoices() {
        List<ApprovedInvoice> data = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (isCheckedOf(i)) {
                //choosed
                data.add(getItem(i));
            }
        }
        return data;
    }

    /**
     * Example: checked rows with attachment counts 2 and 3 give 5; unchecked rows add nothing.
     */
    public int getCheckedInvoiceTaxCnt() {
        int cnt = 0;
        for (int i = 0; i < getCount(); i++) {
            if (isCheckedOf(i)) {
                ApprovedInvoice item = getItem(i);
                cnt += item.getAttachCount();
            }
        }
        return cnt;
    }

    public int getTotalInvoiceTaxCnt() {
        int cnt = 0;
        for (int i = 0; i < getCount(); i++) {
            ApprovedInvoice item = getItem(i);
            cnt += item.getAttachCount();
        }
        return cnt;
    }

    private class ViewHolder {
        CheckBox checkBox;
        TextView tvCompany;
        TextView tvInfo;
        TextView tvStatus;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof CheckBox) {
            // Records the box's new state before the all-checked scan so the tapped row is
            // counted.
            checkMap.put((Integer) v.getTag(), ((CheckBox) v).isChecked());
            // Starts from row 0 and stays true only while each later row is checked. With a single
            // row, the result is that row's state.
            boolean isAllChecked = isCheckedOf(0);
            for (int i = 1; i < getCount(); i++) {
                if (isAllChecked && isCheckedOf(i)) {
                    isAllChecked = true;
                } else {
                    isAllChecked = false;
                }
            }
            if (checkChangeListener != null) {
                checkChangeListener.onChange(isAllChecked, (Integer) v.getTag());
            }
        }
    }

    public void setAllChecked(boolean isChecked) {
        // An empty list does nothing and skips the redraw. Otherwise every position, refundable or
        // not, gets the value, and notifyDataSetChanged makes getView redraw the boxes.
        if (getCount() > 0) {
            for (int i = 0; i < getCount(); i++) {
                checkMap.put(i, isChecked);
            }
            notifyDataSetChanged();
        }
    }
}
