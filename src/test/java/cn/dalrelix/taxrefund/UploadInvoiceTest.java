package cn.dalrelix.taxrefund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.drawback.activities.BigImageActivity;
import cn.dalrelix.taxrefund.drawback.activities.InvoiceDetailActivity;
import cn.dalrelix.taxrefund.home.activities.UploadInvoiceActivity;
import cn.dalrelix.taxrefund.home.activities.UploadResultActivity;
import cn.dalrelix.taxrefund.net.Urls;

import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadInvoiceTest extends AppTestBase {

    /** A picture as a camera or the album leaves it: a noisy PNG of the given size. */
    static File picture(String name, int width, int height) throws Exception {
        // The fixed seed gives the same pixels on every call, and the file goes into the app's
        // external cache folder.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, random.nextInt());
        }
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        ImageIO.write(image, "png", file);
        return file;
    }

    private static GridView grid(Activity activity) {
        return activity.findViewById(R.id.gvInvoices);
    }

    /** Taps the add cell, then the album or the camera in the chooser. */
    private static void chooseSource(UploadInvoiceActivity upload, int source) {
        GridView grid = grid(upload);
        // The add cell is the grid's last item, after the images chosen so far.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
    }

    @Test
    public void uploadInvoiceOpensItsResult() throws Exception {
        signIn();
        // Picture a is 2000 px wide, wider than the 1280 px limit checked on the stored uploads
        // below, while b and c are small.
        File a = picture("a.png", 2000, 100), b = picture("b.png", 40, 30), c = picture("c.png", 30, 40);
        // Two comma-separated paths passed at start give 3 cells, counting the add cell.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadInvoiceActivity.class)
                .putExtra("key_selected_images", a + "," + b);
        UploadInvoiceActivity upload = start(UploadInvoiceActivity.class, intent);
        idleFor(500);
        assertEquals(3, grid(upload).getCount());

        chooseSource(upload, R.id.fromAlbum);
        Intent picker = shadowOf(upload).getNextStartedActivityForResult().intent;
        // With 2 images chosen, the album picker is asked for at most 7 more.
        assertEquals(7, picker.getIntExtra("selector_max_image_number", 0));
        // The picker answers with c's path in selector_results, which makes a, b, c and the add
        // cell.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selector_results", new ArrayList<>(Arrays.asList(c.getPath()))));
        assertEquals(4, grid(upload).getCount());

        chooseSource(upload, R.id.fromCamera);
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes b's bytes to the output address named in the camera intent, as a camera app
        // would. The intent then returns OK with no data, so the photo must be read from that
        // address.
        try (OutputStream out = upload.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(b.toPath()));
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(5, grid(upload).getCount());
        idle();

        // The cells are now a, b, c, the camera photo and the add cell; deleting cell 1 (b) leaves
        // a, c, the photo and the add cell.
        View second = grid(upload).getAdapter().getView(1, null, grid(upload));
        second.findViewById(R.id.deleteImage).performClick();
        assertEquals(4, grid(upload).getCount());
        // The same view is rebound to position 3, the add cell, which hides its delete button, and
        // then to position 0, an image, which shows it again. Recycled views must therefore reset
        // that button.
        grid(upload).getAdapter().getView(3, second, grid(upload));
        assertEquals(View.GONE, second.findViewById(R.id.deleteImage).getVisibility());
        grid(upload).getAdapter().getView(0, second, grid(upload));
        assertEquals(View.VISIBLE, second.findViewById(R.id.deleteImage).getVisibility());
        // After the delete, cell 1 is c, so the big image screen gets c's local path.
        grid(upload).performItemClick(null, 1, 0);
        BigImageActivity local = next(BigImageActivity.class);
        assertEquals(c.getPath(), local.getIntent().getStringExtra("key_image_path"));
        assertNotNull(((ImageView) local.findViewById(R.id.bigImageView)).getDrawable());

        click(upload, R.id.headerRightButton);
        waitFor(() -> upload.isFinishing());
        UploadResultActivity result = next(UploadResultActivity.class);
        GridView images = result.findViewById(R.id.gvInvoiceImages);
        // Three images are uploaded. Each result URL is QI_HOST followed by the key the server
        // stored the file under, and that key is used to read the stored bytes.
        waitFor(() -> images.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            String url = (String) ((Map<?, ?>) images.getAdapter().getItem(i)).get("imageSrc");
            assertTrue(url, url.startsWith(Urls.QI_HOST));
            BufferedImage stored = ImageIO.read(new ByteArrayInputStream(server.storedFile(url.substring(Urls.QI_HOST.length()))));
            // No stored image may be wider than 1280 px, which for picture a means it was scaled
            // down before upload.
            assertTrue(stored.getWidth() <= 1280);
        }
        images.getAdapter().getView(0, null, images).findViewById(R.id.ivImage).performClick();
        BigImageActivity big = next(BigImageActivity.class);
        waitFor(() -> ((ImageView) big.findViewById(R.id.bigImageView)).getDrawable() != null);
        click(result, R.id.viewDetail);
        next(InvoiceDetailActivity.class);
        click(result, R.id.headerRightButton);
        next(UploadInvoiceActivity.class);
        assertTrue(result.isFinishing());
    }

    @Test
    public void uploadStopsOnARefusal() throws Exception {
        signIn();
        UploadInvoiceActivity empty = start(UploadInvoiceActivity.class);
        click(empty, R.id.headerRightButton);
        // With no images the app refuses before uploading, so the uploading view never shows.
        waitForToast("请上传发票图片");
        assertEquals(View.GONE, empty.findViewById(R.id.uploadingView).getVisibility());

        // Member 1 exists, but the server refuses any call whose token does not match the one it
        // issued, so the upload fails partway and the screen stays open.
        App.getInstance().setTokenInfo(new Gson().fromJson("{member_id: 1, member_token: 'stale'}", TokenInfo.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadInvoiceActivity.class)
                .putExtra("key_selected_images", picture("d.png", 40, 30).getPath());
        UploadInvoiceActivity upload = start(UploadInvoiceActivity.class, intent);
        idleFor(500);
        click(upload, R.id.headerRightButton);
        assertEquals(View.VISIBLE, upload.findViewById(R.id.uploadingView).getVisibility());
        waitForToast("上传部分失败！");
        assertEquals(View.GONE, upload.findViewById(R.id.uploadingView).getVisibility());
        assertTrue(!upload.isFinishing());
    }

    @Test
    public void bigImageToastsABlankPathOrAFailedDownload() {
        start(BigImageActivity.class);
        assertEquals("图片地址为空", ShadowToast.getTextOfLatestToast());
        start(BigImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
                .putExtra("key_image_path", Urls.QI_HOST + "invoice/missing.jpg"));
        // A CDN address with no stored file gets a 404 from the server.
        waitForToast("加载图片失败！");
        // A secure address is fetched too (this host can't be reached), not read as a file.
        ShadowToast.reset();
        start(BigImageActivity.class, new Intent(RuntimeEnvironment.getApplication(), BigImageActivity.class)
                .putExtra("key_image_path", "https://cdn.taxservice.example/invoice/missing.jpg"));
        waitForToast("加载图片失败！");
    }

    @Test
    public void cameraPhotoArrivesAfterTheScreenIsMadeAgain() {
        signIn();
        // setup() takes the activity through creation to resumed, and window focus is then given
        // as a shown screen would have it.
        ActivityController<UploadInvoiceActivity> c = Robolectric.buildActivity(UploadInvoiceActivity.class).setup().windowFocusChanged(true);
        chooseSource(c.get(), R.id.fromCamera);
        IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        // The activity is destroyed and made again while the camera is out, and the result reaches
        // the new instance with the first request's code. The test expects one photo plus the add
        // cell, though nothing was written to the camera's output.
        UploadInvoiceActivity again = c.recreate().get();
        idleFor(500);
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        assertEquals(2, grid(again).getCount());
    }
}
