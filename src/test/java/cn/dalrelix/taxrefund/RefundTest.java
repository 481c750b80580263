package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.drawback.activities.ApplyRefundActivity;
import cn.dalrelix.taxrefund.drawback.activities.ConfirmRefundActivity;
import cn.dalrelix.taxrefund.drawback.activities.OrderDetailActivity;
import cn.dalrelix.taxrefund.drawback.activities.RefundOrdersActivity;
import cn.dalrelix.taxrefund.drawback.activities.RefundSuccessActivity;
import cn.dalrelix.taxrefund.home.result.MemberCompaniesResult;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RefundTest extends AppTestBase {

    /** An invoice of n images added as the app does, approved by the back office into one receipt. */
    private static int receipt(TokenInfo token, int companyId, float tax, int n) {
        // Each of the n images is reviewed with tax / n, so the server's rounded sum of the
        // attachments comes back to tax. For example, 800 over 2 images is reviewed as 400 each,
        // giving one receipt of 800 with a tax count of 2. The returned receipt id is what order()
        // takes.
        return review(token, addInvoice(token, n), n, companyId, tax / n);
    }

    /** App's member companies, filled as MainActivity fills them. */
    private static void loadMyCompanies(TokenInfo token) {
        String json = call(Urls.getCompanies, member(token)).toString();
        // The server builds this list from the member's receipts in the order they were made, one
        // entry per company, ordered or not. A test's pick(i) therefore means the i-th company it
        // first made a receipt for.
        App.getInstance().setMyCompanies(new Gson().fromJson(json, MemberCompaniesResult.class).getCompanies());
    }

    private static Adapter rows(PullToRefreshListView list) {
        // The refreshable ListView wraps its data adapter in a HeaderViewListAdapter for its
        // header. Unwrapping it makes counts and positions those of the data rows only.
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /**
     * Clicks an option, counted from 0, in the lvOptions list of the newest dialog, where the
     * company and status choosers show their options.
     */
    private static void pick(int position) {
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).performItemClick(null, position, 0);
    }

    private static View row(PullToRefreshListView list, int index) {
        // Makes a fresh row view with nothing to reuse, so it shows the row's current state. The
        // test relies on clicks on these detached views still updating the screen's totals.
        return rows(list).getView(index, null, list.getRefreshableView());
    }

    private static void started() {
        // The next screen is not started within the click itself, so next() may be called only
        // once a start has been asked for.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    @Test
    public void applyForRefundOfCheckedReceipts() {
        TokenInfo token = signIn();
        // Company 1 gets one receipt of 3000 tax with one image. Company 2 gets one of 800 over
        // two images and one of 1000 with one image, so the member has two companies.
        receipt(token, 1, 3000, 1);
        receipt(token, 2, 800, 2);
        receipt(token, 2, 1000, 1);
        loadMyCompanies(token);

        ApplyRefundActivity apply = start(ApplyRefundActivity.class);
        PullToRefreshListView list = apply.findViewById(R.id.lvMyInvoices);
        CheckBox all = apply.findViewById(R.id.cbAll);
        // With no company chosen yet, all three receipts are listed.
        waitFor(() -> rows(list).getCount() == 3);
        click(apply, R.id.viewSelectCompany);
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions)).getCount());
        // Option 1 is company 2, the second company named by the member's receipts; only its two
        // receipts remain.
        pick(1);
        assertEquals("银座电器", text(apply, R.id.tvSelectedCompany));
        waitFor(() -> rows(list).getCount() == 2);

        // The server lists receipts in the order they were made, so row 0 is the 800 receipt with
        // two images and the count reads 2. Row 1 adds one image for 3, and with every row checked
        // the select-all box turns on.
        row(list, 0).findViewById(R.id.theCheck).performClick();
        assertEquals("2", text(apply, R.id.totalTaxCnt));
        assertFalse(all.isChecked());
        row(list, 1).findViewById(R.id.theCheck).performClick();
        assertEquals("3", text(apply, R.id.totalTaxCnt));
        assertTrue(all.isChecked());
        click(apply, R.id.btnApply);
        started();

        ConfirmRefundActivity confirm = next(ConfirmRefundActivity.class);
        // The contact starts empty because the member has no earlier order, so the server's
        // pre-add answer carries an empty address object.
        assertEquals("", text(confirm, R.id.editContact));
        assertEquals("3", text(confirm, R.id.tvTaxCount));
        type(confirm, R.id.editContact, "李雷");
        type(confirm, R.id.editPhone, "13800000000");
        type(confirm, R.id.editAddress, "上海市 1 号");
        click(confirm, R.id.btnConfirm);
        waitFor(confirm::isFinishing);

        RefundSuccessActivity success = next(RefundSuccessActivity.class);
        assertEquals("上海市 1 号", text(success, R.id.tvAddress));
        assertEquals("3", text(success, R.id.tvTaxCount));
        // One row for each of the two receipts applied for.
        assertEquals(2, ((ListView) success.findViewById(R.id.lvDrawback)).getAdapter().getCount());
        // Checking orders opens the order list, while asking to refund more only closes the
        // success screen.
        click(success, R.id.btnCheckOrders);
        next(RefundOrdersActivity.class);
        click(success, R.id.btnMoreRefund);
        assertTrue(success.isFinishing());
    }

    /**
     * Submits a refund order straight to the server, with fixed contact data plus the member's id
     * and token. The server keeps that contact as the member's last address, which a later confirm
     * screen shows.
     */
    private static void order(TokenInfo token, int... receipts) {
        JsonObject body = JsonParser.parseString("{contacts:'韩梅梅',mobile:'13900000000',address:'北京市 2 号'}").getAsJsonObject();
        body.add("id_list", new Gson().toJsonTree(receipts));
        member(token).entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        call(Urls.submitRefund, body);
    }

    @Test
    public void refundOrdersAreFilteredAndOpenTheirDetail() throws Exception {
        TokenInfo token = signIn();
        // Order 1 holds two company 3 receipts, with tax 60 + 80.5 = 140.5 over 1 + 2 = 3 images;
        // order 2 holds a company 1 receipt. Orders list newest first, so the company 1 order is
        // on top.
        order(token, receipt(token, 3, 60, 1), receipt(token, 3, 80.5f, 2));
        order(token, receipt(token, 1, 5000, 1));
        loadMyCompanies(token);

        RefundOrdersActivity orders = start(RefundOrdersActivity.class);
        PullToRefreshListView list = orders.findViewById(R.id.lvRefundOrders);
        waitFor(() -> rows(list).getCount() == 2);
        click(orders, R.id.viewSelectCompany);
        // Option 0 is company 3, the first company named by the member's receipts, which leaves
        // its one order.
        pick(0);
        waitFor(() -> rows(list).getCount() == 1);
        click(orders, R.id.viewSelectStatus);
        // Every new order gets status 100. The third status option is expected to drop that order,
        // and the second option (picked below) to keep it.
        pick(2);
        assertEquals("已收票", text(orders, R.id.tvSelectedStatus));
        waitFor(() -> rows(list).getCount() == 0);
        click(orders, R.id.viewSelectStatus);
        pick(1);
        waitFor(() -> rows(list).getCount() == 1);

        // Position 1, not 0, because the ListView's own positions count the pull-to-refresh header
        // first.
        list.getRefreshableView().performItemClick(null, 1, 0);
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        waitFor(() -> !text(detail, R.id.tvOrderStatus).isEmpty());
        assertEquals("柏林表行", text(detail, R.id.tvCompanyName));
        assertEquals("韩梅梅", text(detail, R.id.tvContact));
        // The tax is 60 + 80.5. The refund amount below is that 140.5 times the seed's rate for
        // the company's country, rounded to cents.
        assertEquals("€140.5(EUR)", text(detail, R.id.tvTaxAmount));
        assertEquals("3", text(detail, R.id.tvTaxCount));
        assertEquals("\uffe51095.9", text(detail, R.id.tvRefundAmount));
        // Three invoice rows, one for each valid attachment of the two receipts' invoices: 1 + 2.
        assertEquals(3, ((ListView) detail.findViewById(R.id.lvInvoices)).getAdapter().getCount());
        // The text comes from the seed's order_status entry for 100.
        assertEquals("待收票", text(detail, R.id.tvOrderStatus));
        click(detail, R.id.tvOrderStatus);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.tvTitle).startsWith("请把发票原件寄到公司"));
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertFalse(dialog.isShowing());

        // The first page fails to load; a pull-up then loads the next one.
        PullToRefreshListView offline = startOffline(RefundOrdersActivity.class).findViewById(R.id.lvRefundOrders);
        pull(offline, true);
        assertEquals(0, rows(offline).getCount());
    }

    @Test
    public void selectAllCountAndTheServersRefusals() {
        TokenInfo token = signIn();
        // The company 4 receipt goes into an order, so it is not listed, yet company 4 stays among
        // the member's companies. The three listed receipts are company 1 with 20 tax (one image),
        // company 1 with 70 (two images) and company 4 with 60 (one image).
        order(token, receipt(token, 4, 90, 1));
        receipt(token, 1, 20, 1);
        receipt(token, 1, 70, 2);
        receipt(token, 4, 60, 1);
        loadMyCompanies(token);

        ApplyRefundActivity apply = start(ApplyRefundActivity.class);
        PullToRefreshListView list = apply.findViewById(R.id.lvMyInvoices);
        CheckBox all = apply.findViewById(R.id.cbAll);
        waitFor(() -> rows(list).getCount() == 3);
        // Row 0, the receipt with 20 tax, is below the seed's min_refund_tax, so the server made
        // it not refundable.
        assertEquals("金额不足", text(row(list, 0), R.id.tvStatus));
        // A checked row's view, reused for the 金额不足 row, shows that row's own state.
        View reused = row(list, 1);
        reused.findViewById(R.id.theCheck).performClick();
        rows(list).getView(0, reused, list.getRefreshableView());
        assertFalse(((CheckBox) reused.findViewById(R.id.theCheck)).isChecked());
        // Clicking row 1 again unchecks it, so nothing is chosen and the app refuses with a toast.
        row(list, 1).findViewById(R.id.theCheck).performClick();
        click(apply, R.id.btnApply);
        assertEquals("请选择发票！", ShadowToast.getTextOfLatestToast());
        all.performClick();
        // Select-all checks every row, including the one that cannot be refunded, so the count is
        // 1 + 2 + 1 = 4.
        assertEquals("4", text(apply, R.id.totalTaxCnt));
        assertTrue(((CheckBox) row(list, 2).findViewById(R.id.theCheck)).isChecked());
        click(apply, R.id.btnApply);
        // The server refuses the whole request because of the 20-tax receipt. Its message starts
        // with that receipt's serial, which holds the current time, so only the end is matched.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(" 金额不足，不能退税"));

        click(apply, R.id.viewSelectCompany);
        // The member's receipts name company 4 first, so option 1 is company 1. Its two rows
        // arrive with select-all still on, for 1 + 2 = 3.
        pick(1);
        waitFor(() -> rows(list).getCount() == 2);
        assertTrue(all.isChecked());
        assertEquals("3", text(apply, R.id.totalTaxCnt));
        all.performClick();
        assertEquals("0", text(apply, R.id.totalTaxCnt));
        // Only row 1 is applied for, the 70 receipt with two images, so the server's pre-add check
        // passes.
        row(list, 1).findViewById(R.id.theCheck).performClick();
        click(apply, R.id.btnApply);
        started();

        ConfirmRefundActivity confirm = next(ConfirmRefundActivity.class);
        // Filled from the last address that order() left on the member.
        assertEquals("韩梅梅", text(confirm, R.id.editContact));
        assertEquals("北京市 2 号", text(confirm, R.id.editAddress));
        // The server trims each field, so a single space counts as an empty contact and the order
        // is refused, while the confirm screen stays open.
        type(confirm, R.id.editContact, " ");
        click(confirm, R.id.btnConfirm);
        waitForToast("请填写联系人、电话和地址");
        assertFalse(confirm.isFinishing());
    }
}
