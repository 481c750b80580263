package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import taxserver.TaxServer;

/**
 * Shared by the tests: the stand-in server (started once, on the proxy port the build points
 * the app at), a new member for each test, and helpers that drive screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static TaxServer server;
    private static final AtomicInteger mobiles = new AtomicInteger((int) (System.nanoTime() % 10000000));
    private static final OkHttpClient http = new OkHttpClient();

    protected static synchronized TaxServer server() {
        if (server == null) {
            try {
                server = new TaxServer(Integer.parseInt(System.getProperty("http.proxyPort")), "1.0.0", new File("stubs/server/seed.json"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.start();
        }
        return server;
    }

    /**
     * FileProvider keeps its roots in a static cache, made from the first test's folders; each test
     * has new folders, as a new install would, so the cache is cleared as a new process would have it.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    protected static String newMobile() {
        return String.format("139%08d", mobiles.incrementAndGet() % 100000000);
    }

    /** Posts JSON to the server as the app or the back office would, and answers the envelope. */
    protected static JsonObject call(String url, JsonObject body) {
        server();
        try {
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
            return JsonParser.parseString(http.newCall(request).execute().body().string()).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String adminUrl(String path) {
        return Urls.login.replaceAll("/api/v1/.*", "/admin/" + path);
    }

    /** Registers a member through the API and signs it in as LoginActivity would. */
    protected static TokenInfo signIn(String mobile, String password) {
        JsonObject body = new JsonObject();
        body.addProperty("mobile", mobile);
        call(Urls.getValidateCode, body);
        body.addProperty("password", password);
        body.addProperty("validate_code", server.smsCode(mobile));
        TokenInfo token = new Gson().fromJson(call(Urls.register, body).get("data"), TokenInfo.class);
        App.getInstance().setTokenInfo(token);
        return token;
    }

    protected static TokenInfo signIn() {
        return signIn(newMobile(), "secret1");
    }

    protected static JsonObject member(TokenInfo token) {
        JsonObject body = new JsonObject();
        body.addProperty("member_id", token.getMemberId());
        body.addProperty("member_token", token.getToken());
        return body;
    }

    /** Adds an invoice of n images as UploadInvoiceActivity does; answers its id. */
    protected static int addInvoice(TokenInfo token, int n) {
        JsonObject body = member(token);
        JsonArray attach = new JsonArray();
        for (int i = 0; i < n; i++) attach.add(Urls.QI_HOST + "invoice/" + i + ".jpg");
        body.add("attach", attach);
        return call(Urls.addInvoice, body).getAsJsonObject("data").get("id").getAsInt();
    }

    /**
     * The back office's review: the invoice's first `valid` images are valid (number INV-id, the
     * company, tax amount `tax`, amount ten times that), the others invalid. Answers the tax
     * receipt made of the valid ones.
     */
    protected static int review(TokenInfo token, int invoiceId, int valid, int companyId, float tax) {
        JsonObject body = member(token);
        body.addProperty("invoice_id", invoiceId);
        JsonArray list = new JsonArray();
        for (JsonElement e : call(Urls.getInvoiceInfo, body).getAsJsonObject("data").getAsJsonArray("attach_list")) {
            JsonObject item = new JsonObject();
            item.add("id", e.getAsJsonObject().get("id"));
            item.addProperty("valid", list.size() < valid);
            item.addProperty("invoice_sn", "INV-" + invoiceId);
            item.addProperty("amount", tax * 10);
            item.addProperty("tax_amount", tax);
            item.addProperty("company_id", companyId);
            list.add(item);
        }
        body.add("attach_list", list);
        JsonObject answer = call(adminUrl("review"), body);
        assertEquals(0, answer.get("code").getAsInt());
        JsonElement receipt = answer.getAsJsonObject("data").get("tax_receipt_id");
        return receipt == null ? 0 : receipt.getAsInt();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        server();
        T activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        idle();
        return activity;
    }

    /**
     * Starts the screen while the server holds its answers, then drops the requests in flight, as
     * a lost connection would: the screen's first loads fail.
     */
    protected static <T extends Activity> T startOffline(Class<T> cls) {
        return startOffline(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T startOffline(Class<T> cls, Intent intent) {
        T activity;
        synchronized (server()) {
            activity = start(cls, intent);
            appClient().dispatcher().cancelAll();
        }
        settle();
        return activity;
    }

    /** Waits until the app has no request in flight and the main looper has run their answers. */
    protected static void settle() {
        waitFor(() -> appClient().dispatcher().runningCallsCount() == 0);
        idle();
    }

    /** The app's OkHttp client, as NetConnUtil holds it. */
    private static OkHttpClient appClient() {
        try {
            Field client = NetConnUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            return (OkHttpClient) client.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity the app asked to start last, checked to be of the class and then started. */
    protected static <T extends Activity> T next(Class<T> cls) {
        Intent intent = nextIntent();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return start(cls, intent);
    }

    protected static Intent nextIntent() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Calls the list's refresh listener as the library does at the end of a pull. */
    @SuppressWarnings("unchecked")
    protected static void pull(PullToRefreshListView list, boolean up) throws Exception {
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        OnRefreshListener2<ListView> listener = (OnRefreshListener2<ListView>) field.get(list);
        list.setRefreshing(false);
        if (up) listener.onPullUpToRefresh(list);
        else listener.onPullDownToRefresh(list);
        waitFor(() -> !list.isRefreshing());
    }

    /** Runs the main looper until the condition holds, so network answers can arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
