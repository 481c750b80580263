/*
 * Lists companies for the signed-in member in a pull-to-refresh list that loads in both
 * directions. By default it shows the member's followed companies, and after a search it shows the
 * companies that match the keyword box. The flag isSearch decides which pair of requests
 * pull-down, pull-up and onResume send. Pull-down and search reset pn to 1 and replace mData.
 * Pull-up raises pn and appends the next page to mData, and it lowers pn again when the request
 * fails or the server reports failure. Tapping a row opens CompanyDetailActivity with that
 * company's id.
 */
package cn.dalrelix.taxrefund.home.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.drawback.activities.JoinCompanyActivity;
import cn.dalrelix.taxrefund.home.adapters.CompanyAdapter;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.home.result.MemberCompaniesResult;
import cn.dalrelix.taxrefund.home.result.SearchCompanyResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.LogUtil;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MyInvoiceTitlesActivity extends BaseActivity
{
    PullToRefreshListView lvCompanies;
    CompanyAdapter mAdapter;
    /**
     * Shared list behind the adapter. Full loads replace it and paged loads append to it, and
     * mAdapter.setData is called after each change.
     */
    List<CompanyInfo> mData;
    EditText edtKeyword;
    /**
     * Chooses which requests the pull gestures and onResume send. Only the search button sets it,
     * and nothing here clears it, so after one search every later pull goes to the search requests.
     */
    boolean isSearch;
    View viewNoData;
    TokenInfo tokenInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_titles);
        initHeader(true, R.string.title_invoice_titles);

        tokenInfo = App.getInstance().getTokenInfo();

        viewNoData = findViewById(R.id.viewNoData);

        mAdapter = new CompanyAdapter(getActivity());
        lvCompanies = findViewById(R.id.lvCompanies);
        lvCompanies.setAdapter(mAdapter);
        lvCompanies.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                Intent intent = new Intent(getActivity(), CompanyDetailActivity.class);
                // position - 1 turns the list view position into an mData index, so the row at
                // position 1 is mData.get(0).
                CompanyInfo company = mData.get(position - 1);
                if (company != null)
                {
                    intent.putExtra("key_company_id", company.getId());
                    startActivity(intent);
                }
                else
                    toastShort("没有公司");
            }
        });

        // BOTH turns on pull-down, which reloads the first page, and pull-up, which fetches the
        // next page.
        lvCompanies.setMode(PullToRefreshBase.Mode.BOTH);
        lvCompanies.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (isSearch)
                    searchCompany();
                else
                    getMyFavorites();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (isSearch)
                    searchMoreCompany();
                else
                    getMoreFavorites();
            }
        });

        edtKeyword = findViewById(R.id.editKeyword);
        findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // searchCompany itself never reads isSearch, so setting the flag after the call
                // does not change this request. It only affects later pulls and onResume.
                searchCompany();
                isSearch = true;
            }
        });

        findViewById(R.id.btnJoin).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startActivity(new Intent(getActivity(), JoinCompanyActivity.class));
            }
        });
    } //#onCreate()

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads the list every time the screen comes back, for example after the detail screen,
        // where the follow state may have changed. After a search that is the search, as a
        // pull-down would do.
        if (isSearch)
            searchCompany();
        else
            getMyFavorites();
    }

    /**
     * Loads the member's companies in one request without paging. A null or empty list shows
     * viewNoData and leaves the adapter as it was, and a failure is only logged.
     */
    private void getCompanyList()
    {
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());

        NetConnUtil.get(getActivity(), Urls.getCompanies, getParam, new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                LogUtil.out("公司列表接口：%s" ,exceptionMsg);
            }

            @Override
            public void onSuccess(String responseJson)
            {
                MemberCompaniesResult companiesResult = new Gson().fromJson(responseJson, MemberCompaniesResult.class);
                if (companiesResult.isSuccess())
                {
                    mData = companiesResult.getCompanies();
                    if (mData == null || mData.size() <= 0)
                    {
                        viewNoData.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mAdapter.setData(mData);
                        viewNoData.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Starts over from the first page: pn goes back to 1 before the request, so a reload after
     * several pull-ups replaces mData instead of appending. This path never shows or hides
     * viewNoData.
     */
    private void getMyFavorites()
    {
        pn = 1;

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());

        NetConnUtil.get(getActivity(), Urls.myFavoriteCompanies, getParam, new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                // onRefreshComplete runs on every callback path, so the pull indicator stops
                // whether the request succeeds or fails.
                lvCompanies.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson)
            {
                SearchCompanyResult searchResult = new Gson().fromJson(responseJson, SearchCompanyResult.class);
                if (searchResult.isSuccess())
                {
                    mData = searchResult.getCompanies();
                    mAdapter.setData(mData);
                }
                lvCompanies.onRefreshComplete();
            }
        });
    }

    /**
     * pn is raised before the request so that the next page is sent. For example, with pn at 1
     * this asks for page 2, and a failure drops pn back to 1 so the next pull asks for page 2
     * again.
     */
    private void getMoreFavorites()
    {
        pn ++;

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());

        NetConnUtil.get(getActivity(), Urls.myFavoriteCompanies, getParam, new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                pn --;
                lvCompanies.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson)
            {
                SearchCompanyResult searchResult = new Gson().fromJson(responseJson, SearchCompanyResult.class);
                if (searchResult.isSuccess())
                {
                    // Appends to the existing mData, so the rows of page 2 follow those of page 1,
                    // and the same list is passed to setData again.
                    mData.addAll(searchResult.getCompanies());
                    mAdapter.setData(mData);
                }
                else
                    pn --;
                lvCompanies.onRefreshComplete();
            }
        });
    }

    /**
     * Uses the same paging as getMyFavorites but calls the search endpoint with the text in the
     * keyword box. This request sends no member token.
     */
    private void searchCompany()
    {
        pn = 1;



        // The keyword is read when the request is sent, so pulling after editing the box searches
        // for the new text.
        String keyword = edtKeyword.getText().toString();
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" +tokenInfo.getMemberId());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());
        getParam.put("keywords", keyword);

        NetConnUtil.get(getActivity(), Urls.searchCompanies, getParam, new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                // A failure shows viewNoData but does not clear any rows that the adapter already
                // holds.
                viewNoData.setVisibility(View.VISIBLE);
                lvCompanies.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson)
            {
                SearchCompanyResult searchResult = new Gson().fromJson(responseJson, SearchCompanyResult.class);
                if (searchResult.isSuccess())
                {
                    mData = searchResult.getCompanies();
                    mAdapter.setData(mData);
                    // setData receives the list first, even when it is empty or null, and an empty
                    // result then shows viewNoData.
                    if (mData == null || mData.size() == 0)
                        viewNoData.setVisibility(View.VISIBLE);
                    else
                        viewNoData.setVisibility(View.GONE);
                }
                else
                    viewNoData.setVisibility(View.VISIBLE);
                lvCompanies.onRefreshComplete();
            }
        });
    }

    private void searchMoreCompany()
    {
        pn ++;

        // The keyword is read again here, so the next page is for whatever text is in the box now,
        // which may differ from the text of the first search.
        String keyword = edtKeyword.getText().toString();
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" +tokenInfo.getMemberId());
        getParam.put("pn", pn.toString());
        getParam.put("ps", ps.toString());
        getParam.put("keywords", keyword);

        NetConnUtil.get(getActivity(), Urls.searchCompanies, getParam, new NetCallback()
        {
            @Override
            public void onFailed(String exceptionMsg)
            {
                viewNoData.setVisibility(View.VISIBLE);
                // pn is rolled back on both failure paths, so the next pull asks for the same page
                // again.
                pn --;
                lvCompanies.onRefreshComplete();
            }

            @Override
            public void onSuccess(String responseJson)
            {
                SearchCompanyResult searchResult = new Gson().fromJson(responseJson, SearchCompanyResult.class);
                if (searchResult.isSuccess())
                {
                    mData.addAll(searchResult.getCompanies());
                    mAdapter.setData(mData);

                    // Checked after appending, so this shows viewNoData only if the combined list
                    // is still empty.
                    if (mData == null || mData.size() == 0)
                        viewNoData.setVisibility(View.VISIBLE);
                    else
                        viewNoData.setVisibility(View.GONE);
                }
                else
                {
                    pn --;
                    viewNoData.setVisibility(View.VISIBLE);
                }
                lvCompanies.onRefreshComplete();
            }
        });
    }
}
