/*
 * Exercises company search, following, the company detail and the join proposal against the test
 * server. The list screen first shows the member's followed companies, and a search replaces them
 * with matches. rows unwraps the HeaderViewListAdapter around the list's adapter, so counts and
 * indexes cover data rows only. follow subscribes a member to a company id through the API to seed
 * the followed list.
 */
package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.drawback.activities.JoinCompanyActivity;
import cn.dalrelix.taxrefund.home.activities.CompanyDetailActivity;
import cn.dalrelix.taxrefund.home.activities.MyInvoiceTitlesActivity;
import cn.dalrelix.taxrefund.home.entities.CompanyInfo;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CompanyTest extends AppTestBase {

    private static Adapter rows(PullToRefreshListView list) {
        // getWrappedAdapter skips the header views the pull-to-refresh list adds, so index 0 is
        // the first company.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    private static String name(PullToRefreshListView list, int index) {
        return ((CompanyInfo) rows(list).getItem(index)).getName();
    }

    private static void follow(TokenInfo token, int companyId) {
        // JsonParser.parseString is lenient, so the unquoted keys and single-quoted token parse.
        call(Urls.subscribe, JsonParser.parseString("{member_id:" + token.getMemberId() + ",member_token:'" + token.getToken() + "',id:" + companyId + "}").getAsJsonObject());
    }

    @Test
    public void searchFollowAndJoin() {
        follow(signIn(), 1);
        // The controller is kept so the screen can later be paused and resumed, as on coming back
        // from the detail.
        ActivityController<MyInvoiceTitlesActivity> c = Robolectric.buildActivity(MyInvoiceTitlesActivity.class).setup().windowFocusChanged(true);
        MyInvoiceTitlesActivity titles = c.get();
        PullToRefreshListView list = titles.findViewById(R.id.lvCompanies);
        waitFor(() -> rows(list).getCount() == 1);
        type(titles, R.id.editKeyword, "osaka");
        click(titles, R.id.btnSearch);
        waitFor(() -> name(list, 0).equals("大阪药妆"));

        // Position 1 is the first data row, after the list's header at 0.
        list.getRefreshableView().performItemClick(null, 1, 0);
        CompanyDetailActivity detail = next(CompanyDetailActivity.class);
        waitFor(() -> !text(detail, R.id.tvCompanyName).isEmpty());
        assertEquals("Title:Osaka Drugstore", text(detail, R.id.tvNameEN));
        assertEquals("关注", text(detail, R.id.btnFavorite));
        click(detail, R.id.btnFavorite);
        waitFor(() -> text(detail, R.id.btnFavorite).equals("取消关注"));
        // Back from the detail, the list still shows the search.
        c.pause().resume();
        // settle lets any reload started by resume finish, so the checks see the final rows.
        settle();
        assertEquals(1, rows(list).getCount());
        assertEquals("大阪药妆", name(list, 0));

        // A fresh screen shows followed companies: company 1 and the one just followed, which
        // comes second.
        MyInvoiceTitlesActivity again = start(MyInvoiceTitlesActivity.class);
        PullToRefreshListView favorites = again.findViewById(R.id.lvCompanies);
        waitFor(() -> rows(favorites).getCount() == 2);
        assertEquals("大阪药妆", name(favorites, 1));

        click(again, R.id.btnJoin);
        JoinCompanyActivity join = next(JoinCompanyActivity.class);
        type(join, R.id.editCompanyName, "京都和果子");
        type(join, R.id.editMyName, "王小明");
        type(join, R.id.editMobile, "13712345678");
        click(join, R.id.btnConfirm);
        // The success dialog appears only after the server answers, and its confirm closes the
        // join screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(join.isFinishing());
        // The server keeps the proposed company name under "content".
        assertTrue(server.proposals().stream().anyMatch(p -> p.get("content").getAsString().equals("京都和果子")));
    }

    @Test
    public void searchPagingNoDataFollowFlagAndJoinChecks() throws Exception {
        TokenInfo token = signIn();
        follow(token, 2);
        MyInvoiceTitlesActivity titles = start(MyInvoiceTitlesActivity.class);
        PullToRefreshListView list = titles.findViewById(R.id.lvCompanies);
        View noData = titles.findViewById(R.id.viewNoData);
        // Only company 2 is followed, so one row shows, and pulling up adds none.
        waitFor(() -> rows(list).getCount() == 1);
        pull(list, true);
        assertEquals(1, rows(list).getCount());
        click(titles, R.id.btnSearch);
        // A search with an empty keyword lists 5 companies, and pulling up adds nothing more.
        waitFor(() -> rows(list).getCount() == 5);
        pull(list, true);
        assertEquals(5, rows(list).getCount());
        assertEquals(View.GONE, noData.getVisibility());

        type(titles, R.id.editKeyword, "zzz");
        click(titles, R.id.btnSearch);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list).getCount());
        type(titles, R.id.editKeyword, "GINZA");
        // Pulling down reruns the search with the keyword now typed, without pressing search.
        pull(list, false);
        assertEquals("银座电器", name(list, 0));
        assertEquals(View.GONE, noData.getVisibility());

        list.getRefreshableView().performItemClick(null, 1, 0);
        CompanyDetailActivity detail = next(CompanyDetailActivity.class);
        // The opened company is already followed, so the button offers to unfollow, and clicking
        // flips it.
        waitFor(() -> text(detail, R.id.btnFavorite).equals("取消关注"));
        click(detail, R.id.btnFavorite);
        waitFor(() -> text(detail, R.id.btnFavorite).equals("关注"));
        // The detail fails to load; following it still works.
        CompanyDetailActivity offline = startOffline(CompanyDetailActivity.class,
                new Intent(titles, CompanyDetailActivity.class).putExtra("key_company_id", 3));
        // Company 3's detail failed to load, yet following it still reaches the server. Company 2
        // was unfollowed and 3 followed, so the count is 1.
        click(offline, R.id.btnFavorite);
        settle();
        assertEquals(1, call(Urls.myFavoriteCompanies, member(token)).getAsJsonObject("data").get("company_count").getAsInt());

        JoinCompanyActivity join = start(JoinCompanyActivity.class);
        click(join, R.id.btnConfirm);
        // The join checks run in order: company name, then your name, then mobile.
        assertEquals("请输入公司名称！", ShadowToast.getTextOfLatestToast());
        type(join, R.id.editCompanyName, "京都和果子");
        click(join, R.id.btnConfirm);
        assertEquals("请输入您的姓名", ShadowToast.getTextOfLatestToast());
        type(join, R.id.editMyName, "王小明");
        // Seven digits fail the mobile check, and the screen stays open.
        type(join, R.id.editMobile, "1371234");
        click(join, R.id.btnConfirm);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(join.isFinishing());
    }
}
