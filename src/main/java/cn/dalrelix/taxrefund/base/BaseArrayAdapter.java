/*
 * ArrayAdapter base that keeps the context and an inflater for subclass getView code. setData
 * clears the list and then reuses addData, so passing null to setData leaves the list empty.
 */
package cn.dalrelix.taxrefund.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类自己实现 getView；setData 替换数据，addData 追加（翻页）
 */
public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
    protected Context mContext;
    protected LayoutInflater mInflater;

    public BaseArrayAdapter(@NonNull Context context) {
        // Resource id 0 because subclasses inflate their own rows.
        super(context, 0);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<T> data) {
        clear();
        addData(data);
    }

    public void addData(List<T> data) {
        if (data != null) {
            addAll(data);
        }
    }
}
