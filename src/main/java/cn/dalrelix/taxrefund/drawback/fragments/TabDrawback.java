/*
 * Drives the drawback tab, where five tiles open the invoice-title, invoice-list,
 * refund-application and refund-tracking screens or start an invoice upload. An upload needs a
 * bound phone, and without one a dialog leads to phone binding. With a phone bound, a second
 * dialog lets the user take a photo or pick up to 9 images, each started with
 * startActivityForResult. onActivityResult then turns the result into one path string and passes
 * it to UploadInvoiceActivity. The current dialog and the temporary photo file are kept in fields
 * between these calls.
 */
package cn.dalrelix.taxrefund.drawback.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseFragment;
import cn.dalrelix.taxrefund.drawback.activities.ApplyRefundActivity;
import cn.dalrelix.taxrefund.drawback.activities.MyInvoiceActivity;
import cn.dalrelix.taxrefund.drawback.activities.RefundOrdersActivity;
import cn.dalrelix.taxrefund.home.activities.MyInvoiceTitlesActivity;
import cn.dalrelix.taxrefund.home.activities.UploadInvoiceActivity;
import cn.dalrelix.taxrefund.mine.activities.EditPhoneActivity;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.FileUtil;

import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.util.ArrayList;

public class TabDrawback extends BaseFragment implements View.OnClickListener {

    /**
     * The dialog now showing. The click listeners read this field to dismiss it, which works
     * because it is assigned before the user can click.
     */
    Dialog theDialog;
    /**
     * Set when the camera is launched and read back in onActivityResult for request code 15,
     * because the camera writes into this file.
     */
    private File tempPhotoFile;
    /**
     * Paths returned by the image selector; each selector result replaces the whole list.
     */
    private ArrayList<String> mResults = new ArrayList<>();

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_drawback;
    }

    @Override
    public void initViews() {
        initHeader(R.string.title_drawback);

        // Every tile is handled by onClick below; a tile whose registration is removed stops
        // responding.
        findViewById(R.id.viewWantInvoice).setOnClickListener(this);
        findViewById(R.id.viewUpload).setOnClickListener(this);
        findViewById(R.id.viewCheckInvoice).setOnClickListener(this);
        findViewById(R.id.viewApplyRefund).setOnClickListener(this);
        findViewById(R.id.viewTraceProcess).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.viewWantInvoice:
                startActivity(new Intent(getActivity(), MyInvoiceTitlesActivity.class));
                break;
            case R.id.viewUpload:
                uploadInvoiceClicked();
                break;
            case R.id.viewCheckInvoice:
                startActivity(new Intent(getActivity(), MyInvoiceActivity.class));
                break;
            case R.id.viewApplyRefund:
                startActivity(new Intent(getActivity(), ApplyRefundActivity.class));
                break;
            case R.id.viewTraceProcess:
                startActivity(new Intent(getActivity(), RefundOrdersActivity.class));
                break;
        }
    }

    private void uploadInvoiceClicked() {
        // The phone check comes first and decides which of the two dialogs appears.
        if (!App.getInstance().hasBoundPhone()) {
            String message = "您还没有绑定手机，前去绑定手机号码?";
            theDialog = DialogUtil.showMessage(getActivity(), message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), EditPhoneActivity.class);
                    intent.putExtra("key_got_mobile", false);
                    startActivity(intent);
                    theDialog.dismiss();
                }
            });
        } else {
            theDialog = DialogUtil.showAddImage(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before branching, so the dialog closes whichever view was clicked.
                    theDialog.dismiss();
                    switch (view.getId()) {
                        case R.id.fromCamera:
                            // The file is chosen before launch so that its URI can go into
                            // EXTRA_OUTPUT and its path can be read back in onActivityResult.
                            tempPhotoFile = FileUtil.createPhoto(getActivity());
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                        "cn.dalrelix.taxrefund.fileProvider", tempPhotoFile);
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                            } else {
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                            }
                            // Request code 15 links this result to the camera branch in
                            // onActivityResult.
                            startActivityForResult(cameraIntent, 15);
                            break;
                        case R.id.fromAlbum:
                            Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                            // Limits the selection to 9 images, passes a minimum image size and
                            // shows a camera tile inside the selector; request code 20 marks the
                            // result.
                            intent.putExtra("selector_max_image_number", 9);
                            intent.putExtra("selector_min_image_size", 100000);
                            intent.putExtra("selector_show_camera", true);
                            startActivityForResult(intent, 20);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results stop here, so no screen is opened and tempPhotoFile is left
        // unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;

        String filePath = "";
        switch (requestCode) {
            case 14:
                // Turns a content URI from the returned data into a file path by reading the
                // MediaStore DATA column of the first row.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor c = getActivity().getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumn[0]);
                filePath = c.getString(columnIndex);
                break;

            case 15:
                // The camera's result data is not read; the path comes from the file chosen at
                // launch.
                filePath = tempPhotoFile.getAbsolutePath();
                break;

            case 20:
                // Joins the selected paths with a comma after each one, so [a.jpg, b.jpg] becomes
                // "a.jpg,b.jpg," with a trailing comma.
                mResults = data.getStringArrayListExtra("selector_results");
                assert mResults != null;
                StringBuilder sb = new StringBuilder();
                for (String p : mResults) sb.append(p).append(",");
                filePath = sb.toString();
                break;

            default:
                // Any other request code returns without opening the upload screen.
                return;
        }
        // All three branches share this hand-off under key_selected_images: one path for the
        // camera or content-URI case, and a comma-joined list for the selector.
        Intent intent = new Intent();
        intent.putExtra("key_selected_images", filePath);
        intent.setClass(getActivity(), UploadInvoiceActivity.class);
        startActivity(intent);
    }
}
