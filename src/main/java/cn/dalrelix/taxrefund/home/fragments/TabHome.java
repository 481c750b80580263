/*
 * Home tab fragment that starts the invoice upload flow. Tapping upload first checks for a bound
 * phone. Without one, it offers to open the phone-binding screen; otherwise it shows a dialog to
 * take a photo or pick up to 9 images. The camera and picker results come back in
 * onActivityResult, which turns them into one path string and passes it to UploadInvoiceActivity
 * under key_selected_images. The header's right text and the notice and samples views open
 * CommonWebActivity pages instead.
 */
package cn.dalrelix.taxrefund.home.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseFragment;
import cn.dalrelix.taxrefund.base.CommonWebActivity;
import cn.dalrelix.taxrefund.base.WebType;
import cn.dalrelix.taxrefund.home.activities.UploadInvoiceActivity;
import cn.dalrelix.taxrefund.mine.activities.EditPhoneActivity;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.FileUtil;

import com.bumptech.glide.Glide;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.util.ArrayList;

public class TabHome extends BaseFragment implements WebType {
    ImageView ivBigBackground;
    /**
     * Set just before the camera starts and read back for request 12, because ACTION_IMAGE_CAPTURE
     * with EXTRA_OUTPUT writes the photo to this file rather than into the result Intent.
     */
    private File tempPhotoFile;
    /**
     * Replaced by the picker's selector_results list when request 20 returns.
     */
    private ArrayList<String> mResults = new ArrayList<>();
    /**
     * Holds whichever dialog was shown last, so the click handlers inside it can dismiss it; the
     * bind-phone and add-image dialogs share this field.
     */
    Dialog theDialog;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_tab_home;
    }

    @Override
    public void OnRightTextClicked() {
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        // The page CommonWebActivity shows is chosen by key_web_type: the header's right text
        // sends RefundProcess and the samples links send GetExamples.
        intent.putExtra("key_web_type", RefundProcess);
        startActivity(intent);
    }

    @Override
    public void initViews() {
        initHeader(R.string.title_main, R.string.drawback_steps);
        ivBigBackground = (ImageView) findViewById(R.id.ivBigBackground);
        Glide.with(getActivity()).load(R.drawable.home_bg).into(ivBigBackground);
        // The notice and samples views share one listener, so both open the GetExamples page.
        findViewById(R.id.notice).setOnClickListener(getSamplesClick);
        findViewById(R.id.getSamples).setOnClickListener(getSamplesClick);

        findViewById(R.id.btnUploadInvoices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on every tap, so a phone bound in EditPhoneActivity takes effect
                // on the next tap without rebuilding the view.
                if (!App.getInstance().hasBoundPhone())
                {
                    final String msg = "您还没有绑定手机，前去绑定手机号码?";
                    theDialog = DialogUtil.showMessage(getActivity(), msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), EditPhoneActivity.class);
                            intent.putExtra("key_got_mobile", false);
                            startActivity(intent);
                            theDialog.dismiss();
                        }
                    });
                }
                else {
                    theDialog = DialogUtil.showAddImage(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissed before the switch, so the dialog closes for any clicked
                            // view, even one whose id matches neither case.
                            theDialog.dismiss();
                            switch (view.getId()) {
                                case R.id.fromCamera:
                                    // The file is created before launch because its path is both
                                    // the camera's output target and the value onActivityResult
                                    // later reads.
                                    tempPhotoFile = FileUtil.createPhoto(getActivity());
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri contentUri = FileProvider.getUriForFile(getActivity(), "cn.dalrelix.taxrefund.fileProvider", tempPhotoFile);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                    } else {
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                                    }
                                    // Request code 12 marks a camera result in onActivityResult.
                                    startActivityForResult(cameraIntent, 12);
                                    break;
                                case R.id.fromAlbum:
                                    // The picker returns its choices as a string list under
                                    // selector_results, which is read back for request code 20.
                                    Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                                    // max number of images to be selected
                                    intent.putExtra("selector_max_image_number", 9);
                                    // min size of image which will be shown
                                    intent.putExtra("selector_min_image_size", 100000);
                                    // show camera or not
                                    intent.putExtra("selector_show_camera", true);
                                    // start the selector
                                    startActivityForResult(intent, 20);

                                    break;
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Built as a field initialiser, so the listener already exists when initViews attaches it to
     * the views.
     */
    private View.OnClickListener getSamplesClick =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), CommonWebActivity.class);
            intent.putExtra("key_web_type", GetExamples);
            startActivity(intent);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so backing out of the camera or picker opens
        // nothing.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
                switch (requestCode) {
                    case 12:
                        imagePath = tempPhotoFile.getAbsolutePath();
                        break;
                    // Request code 11 resolves a single image Uri in data to a file path through
                    // getFromAlbum.
                    case 11:
                        imagePath = getFromAlbum(data);
                        break;
                    case 20:
                        mResults = data.getStringArrayListExtra("selector_results");
                        assert mResults != null;
                        // Appends a comma after every path, so for example a.jpg and b.jpg become
                        // "a.jpg,b.jpg," with a trailing comma.
                        StringBuffer sb = new StringBuffer();
                        for (String result : mResults) {
                            sb.append(result).append(",");
                        }
                        imagePath = sb.toString();
                        break;
                    // Other request codes return before navigation, so unrelated results received
                    // by this fragment never open the upload screen.
                    default:
                        return;
                }

                // Every branch hands over one string: a single path for codes 12 and 11, or the
                // comma-joined list for code 20.
                Intent intent = new Intent();
                intent.putExtra("key_selected_images", imagePath);
                intent.setClass(getActivity(), UploadInvoiceActivity.class);
                startActivity(intent);
            }
        }

    /**
     * Resolves a content Uri to a file path by querying the MediaStore DATA column and reading it
     * from the first row of the cursor.
     */
    private String getFromAlbum(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumns, null, null, null);
        c.moveToFirst();
        // The index is looked up by name because the projection above asks only for DATA.
        int columnIndex = c.getColumnIndex(filePathColumns[0]);
        return c.getString(columnIndex);
    }
}
