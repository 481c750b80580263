/*
 * Drives the invoice list reached from the drawback tab and the invoice detail screen against the
 * test server, checking rows, paging, status filters and the detail's attachments. The list is a
 * PullToRefreshListView. pull fetches the refresh listener the activity registered by reflection
 * and calls it as if a drag had finished, and waitForRows polls the wrapped ListView's adapter,
 * whose count is the invoice rows plus two. Invoices are created and reviewed through the server
 * helpers before the screens start, so each count below follows from the setup.
 */
package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.dalrelix.taxrefund.auth.activities.MainActivity;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.drawback.activities.InvoiceDetailActivity;
import cn.dalrelix.taxrefund.drawback.activities.MyInvoiceActivity;
import cn.dalrelix.taxrefund.home.activities.UploadInvoiceActivity;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MyInvoiceTest extends AppTestBase {

    /**
     * The pull-to-refresh widget wraps a plain ListView; its adapter is what the tests count and
     * read rows from.
     */
    private static ListView rows(MyInvoiceActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.lvMyInvoices)).getRefreshableView();
    }

    /** Pulls the list down (reload) or up (next page) as the library reports a finished pull. */
    @SuppressWarnings("unchecked")
    private static void pull(MyInvoiceActivity activity, boolean down) throws Exception {
        PullToRefreshListView list = activity.findViewById(R.id.lvMyInvoices);
        // Reads the private mOnRefreshListener2 field by reflection to reach the listener the
        // activity set. If the library renames the field, getDeclaredField throws
        // NoSuchFieldException.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        if (down) listener.onPullDownToRefresh(list); else listener.onPullUpToRefresh(list);
    }

    /**
     * Opens the status dialog and taps an option by position. In these tests, option 1 sets the
     * label to 未审核 and option 2 leaves only the reviewed invoice.
     */
    private static void filter(MyInvoiceActivity activity, int option) {
        click(activity, R.id.viewSelectStatus);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lvOptions);
        options.performItemClick(null, option, 0);
    }

    private static void waitForRows(MyInvoiceActivity activity, int count) {
        // The adapter count is the invoice rows plus two, so waiting for 10 rows means waiting for
        // a count of 12.
        waitFor(() -> rows(activity).getAdapter().getCount() == count + 2);
    }

    @Test
    public void drawbackTabListsMyInvoicesAndOpensTheirDetail() throws Exception {
        TokenInfo token = signIn();
        int reviewed = addInvoice(token, 2);
        // Two invoices: a reviewed one with two images and an unreviewed one with one image.
        review(token, reviewed, 1, 2, 60);
        addInvoice(token, 1);
        MainActivity main = start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_drawback);
        idle();
        waitFor(() -> App.getInstance().hasBoundPhone());
        click(main, R.id.viewUpload);
        ShadowDialog.getLatestDialog().findViewById(R.id.fromAlbum).performClick();
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("/sdcard/DCIM/a.jpg", "/sdcard/DCIM/b.jpg"));
        // Picking two album images opens UploadInvoiceActivity. After 500 ms its grid holds three
        // items, one more than the picked paths.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", picked));
        UploadInvoiceActivity upload = next(UploadInvoiceActivity.class);
        idleFor(500);
        assertEquals(3, ((GridView) upload.findViewById(R.id.gvInvoices)).getCount());

        click(main, R.id.viewCheckInvoice);
        MyInvoiceActivity mine = next(MyInvoiceActivity.class);
        // Position 2 is the reviewed invoice's row. Its info reports 2 uploaded and 1 valid,
        // matching the 1 and 2 passed to review.
        waitForRows(mine, 2);
        View row = rows(mine).getAdapter().getView(2, null, rows(mine));
        assertEquals("上传2张，有效1张", text(row, R.id.tvInfo));
        assertEquals("已审核", text(row, R.id.tvStatus));

        // The detail's attachment list shows the valid image first, with serial INV-id and tax
        // ¥60.0(JPY) from review amount 60, and the invalid image second.
        rows(mine).performItemClick(null, 2, 0);
        InvoiceDetailActivity detail = next(InvoiceDetailActivity.class);
        waitFor(() -> "已审核".equals(text(detail, R.id.tvOderStatus)));
        ListView attaches = detail.findViewById(R.id.lvInvoiceImages);
        assertEquals(View.VISIBLE, attaches.getVisibility());
        View valid = attaches.getAdapter().getView(0, null, attaches);
        assertEquals("INV-" + reviewed, text(valid, R.id.tvSN));
        assertEquals("¥60.0(JPY)", text(valid, R.id.tvTax));
        assertEquals("有效", text(valid, R.id.tvStatus));
        assertEquals("无效", text(attaches.getAdapter().getView(1, null, attaches), R.id.tvStatus));
    }

    @Test
    public void myInvoicesFilterAndPage() throws Exception {
        TokenInfo token = signIn();
        int reviewed = addInvoice(token, 1);
        review(token, reviewed, 1, 2, 40);
        // 12 invoices in all: one reviewed and eleven unreviewed.
        for (int i = 0; i < 11; i++) addInvoice(token, 1);
        MyInvoiceActivity mine = start(MyInvoiceActivity.class);
        // The first page holds 10 rows. Pulling up appends the other 2, giving 12, and pulling
        // down reloads just the first page, giving 10 again.
        waitForRows(mine, 10);
        pull(mine, false);
        waitForRows(mine, 12);
        pull(mine, true);
        waitForRows(mine, 10);

        // Option 2 leaves 1 row, the reviewed invoice. Option 1 lists the eleven unreviewed
        // invoices: 10 on the first page, then 11 after one pull up.
        filter(mine, 2);
        waitForRows(mine, 1);
        filter(mine, 1);
        assertEquals("未审核", text(mine, R.id.tvSelectedStatus));
        waitForRows(mine, 10);
        pull(mine, false);
        waitForRows(mine, 11);

        // reviewed + 1 is taken as the id of the first invoice added in the loop, an unreviewed
        // one with one image. Its detail shows one grid image and hides the valid-count view.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceDetailActivity.class).putExtra("key_invoice_id", reviewed + 1);
        InvoiceDetailActivity detail = start(InvoiceDetailActivity.class, intent);
        waitFor(() -> "未审核".equals(text(detail, R.id.tvOderStatus)));
        assertEquals(1, ((GridView) detail.findViewById(R.id.gvInvoiceImages)).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.viewValidCount).getVisibility());

        // approvedInvoices returns the reviewed invoice with tax_amount 40, from the review, and
        // can_refund false.
        JsonObject receipt = call(Urls.approvedInvoices, member(token)).getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(40f, receipt.get("tax_amount").getAsFloat(), 0);
        assertFalse(receipt.get("can_refund").getAsBoolean());
    }
}
