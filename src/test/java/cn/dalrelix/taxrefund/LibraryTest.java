/*
 * Checks shared UI and parsing pieces outside any one flow. It covers DialogUtil's dialogs (width,
 * outside-touch cancel, content and click forwarding) and DrawbackAdapter's rows built from
 * TestUtil sample data. It also covers Gson parsing into the withdraw result classes, error
 * answers included. A LoginOrRegisterActivity started through AppTestBase serves as the context
 * and window host.
 */
package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.auth.activities.LoginOrRegisterActivity;
import cn.dalrelix.taxrefund.drawback.adapters.DrawbackAdapter;
import cn.dalrelix.taxrefund.mine.results.ApplyCashResult;
import cn.dalrelix.taxrefund.mine.results.CashOrderDetailResult;
import cn.dalrelix.taxrefund.mine.results.CashOrdersResult;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.TestUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LibraryTest extends AppTestBase {

    /** Shown, 80 % of the screen wide, cancelled by a touch outside or not. */
    private static Dialog shown(Activity activity, Dialog dialog, boolean cancelOutside) {
        assertTrue(dialog.isShowing());
        // The width is 80 % of the screen, cut to an int, so a 1080 px screen gives 864.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8), dialog.getWindow().getAttributes().width);
        assertEquals(cancelOutside, shadowOf(dialog).isCancelableOnTouchOutside());
        return dialog;
    }

    @Test
    public void dialogsShowTheirContentAndPassClicksOn() {
        Activity activity = start(LoginOrRegisterActivity.class);
        // Item positions and view ids land in one list in click order, checked together at the
        // end.
        List<Integer> clicked = new ArrayList<>();
        View.OnClickListener listener = v -> clicked.add(v.getId());

        DrawbackAdapter adapter = new DrawbackAdapter(activity);
        // The options dialog hands item clicks to the given listener, so position 2 is recorded.
        Dialog options = shown(activity, DialogUtil.showOptions(activity, adapter, (parent, view, position, id) -> clicked.add(position)), true);
        ListView list = options.findViewById(R.id.lvOptions);
        assertSame(adapter, list.getAdapter());
        list.performItemClick(null, 2, 0);

        Dialog join = shown(activity, DialogUtil.showJoinSuccess(activity, listener), true);
        join.findViewById(R.id.btnConfirm).performClick();

        // The message dialog shows the given text, and no click is made, so nothing is recorded.
        Dialog message = shown(activity, DialogUtil.showMessage(activity, "请先绑定手机", listener), true);
        assertEquals("请先绑定手机", text(message.getWindow().getDecorView(), R.id.tvTitle));

        Dialog first = shown(activity, DialogUtil.showFirstLogin(activity, listener), true);
        first.findViewById(R.id.btnCancel).performClick();
        first.findViewById(R.id.btnConfirm).performClick();

        Dialog addImage = shown(activity, DialogUtil.showAddImage(activity, listener), true);
        addImage.findViewById(R.id.fromAlbum).performClick();
        addImage.findViewById(R.id.fromCamera).performClick();
        assertEquals(List.of(2, R.id.btnConfirm, R.id.btnCancel, R.id.btnConfirm, R.id.fromAlbum, R.id.fromCamera), clicked);

        // The progress dialog alone ignores touches outside it.
        shown(activity, DialogUtil.showProgress(activity), false);
        // Without window focus (another dialog may hold it) the dialog shows all the same; on a
        // finishing activity it does not.
        Activity unfocused = Robolectric.buildActivity(LoginOrRegisterActivity.class).setup().get();
        assertTrue(DialogUtil.showProgress(unfocused).isShowing());
        unfocused.finish();
        // After finish the progress dialog is not shown.
        assertFalse(DialogUtil.showProgress(unfocused).isShowing());
    }

    @Test
    public void drawbackRowsShowCompanyAmountAndStatus() {
        Activity activity = start(LoginOrRegisterActivity.class);
        DrawbackAdapter adapter = new DrawbackAdapter(activity);
        adapter.setData(TestUtil.getDrawbackEntities());
        ListView parent = new ListView(activity);
        // Row 0 is the unapplied sample: red status and a hidden check box by default.
        View row = adapter.getView(0, null, parent);
        assertRow(row, "公司A", "流水号20171206150814，5张发票，税金：￥10205.57", "未申请", "#FF0000", View.GONE);
        adapter.setShowCheck(true);
        // The passed row is reused and refilled with row 1's data, and setShowCheck made its check
        // box visible.
        assertSame(row, adapter.getView(1, row, parent));
        assertRow(row, "大润发", "流水号20171203130834，2张发票，税金：￥9242.33", "已申请", "#09C51F", View.VISIBLE);
    }

    /** Texts, check box, and status and info from "￥" on in the status colour. */
    private static void assertRow(View row, String company, String info, String status, String colour, int check) {
        assertEquals(company, text(row, R.id.tvCompany));
        assertEquals(status, text(row, R.id.tvStatus));
        assertEquals(Color.parseColor(colour), ((TextView) row.findViewById(R.id.tvStatus)).getCurrentTextColor());
        assertEquals(check, row.findViewById(R.id.theCheck).getVisibility());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tvInfo)).getText();
        assertEquals(info, text.toString());
        // Only the first ForegroundColorSpan is read. For row 0's text the '￥' is at index 26 and
        // the text is 35 long, so the span covers 26 to 35.
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(info.indexOf('￥'), text.getSpanStart(span));
        assertEquals(info.length(), text.getSpanEnd(span));
        assertEquals(Color.parseColor(colour), span.getForegroundColor());
    }

    @Test
    public void withdrawParsersReadTheAnswers() throws Exception {
        Activity activity = start(LoginOrRegisterActivity.class);
        Gson gson = new Gson();
        // The sample file from TestUtil holds two withdraw orders.
        CashOrdersResult orders = gson.fromJson(TestUtil.getJsonStr("withdraw_list.json", activity), CashOrdersResult.class);
        assertEquals(2, orders.getCashOrders().size());
        // A missing list, whether from a count of 0 or from an error code, parses to an empty list
        // rather than null.
        assertTrue(gson.fromJson("{\"code\":0,\"data\":{\"list_count\":0}}", CashOrdersResult.class).getCashOrders().isEmpty());
        assertTrue(gson.fromJson("{\"code\":2,\"error_msg\":\"登录已失效\"}", CashOrdersResult.class).getCashOrders().isEmpty());

        assertNotNull(gson.fromJson("{\"code\":0,\"data\":{\"withdraw_cash\":{\"id\":3}}}", CashOrderDetailResult.class).getDetail());
        // An error answer has no detail, so it gives null.
        assertNull(gson.fromJson("{\"code\":1,\"error_msg\":\"error\"}", CashOrderDetailResult.class).getDetail());

        assertEquals(7, gson.fromJson("{\"code\":0,\"data\":{\"id\":7}}", ApplyCashResult.class).getAppliedId());
        // An error answer gives -1 as the applied id.
        assertEquals(-1, gson.fromJson("{\"code\":1,\"error_msg\":\"error\"}", ApplyCashResult.class).getAppliedId());
    }
}
