/*
 * Fragment base that inflates the subclass layout, keeps its root view and calls initViews once
 * the view exists. findViewById searches that root, so it and the header helpers work only from
 * initViews onward and never before onCreateView.
 */
package cn.dalrelix.taxrefund.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;

/**
 * 标签页基类：子类给出布局和 initViews，标题栏可带右侧文字
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;

    public abstract int getLayoutResId();

    public abstract void initViews();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has stored rootView, so initViews can call findViewById.
        initViews();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public void initHeader(int titleResId) {
        ((TextView) findViewById(R.id.headerTitle)).setText(titleResId);
    }

    /**
     * Both arguments are string resource ids; the right text stays hidden unless this overload is
     * used.
     */
    public void initHeader(int titleResId, int rightTextResId) {
        initHeader(titleResId);
        TextView tvRight = (TextView) findViewById(R.id.headerRightText);
        tvRight.setText(rightTextResId);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OnRightTextClicked();
            }
        });
    }

    /**
     * 标题栏右侧文字的点击，由需要的标签页覆写
     */
    public void OnRightTextClicked() {
    }
}
