/*
 * Lets the user collect invoice photos in a grid, then submits them as a new invoice. Photos come
 * from the previous screen's intent, a multi-image picker or the camera, and every source appends
 * entries to mData, which the grid adapter displays. On submit, images go up one at a time: each
 * is compressed with Flora, an upload token is fetched from the server, and the file is sent to
 * Qiniu. The resulting URL is added to remoteSrc, and the completion handler starts the next
 * index. Once the index reaches mData.size(), executeAddInvoice posts the URLs and opens
 * UploadResultActivity with the returned id.
 */
package cn.dalrelix.taxrefund.home.activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.auth.result.TokenResult;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.drawback.activities.BigImageActivity;
import cn.dalrelix.taxrefund.home.adapters.GridViewAddImagesAdapter;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.FileUtil;
import cn.dalrelix.taxrefund.utils.LogUtil;
import cn.dalrelix.taxrefund.utils.ParseUriUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.ghnor.flora.Flora;
import com.ghnor.flora.callback.Callback;
import com.google.gson.Gson;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传发票页
 */
public class UploadInvoiceActivity extends BaseActivity {

    //从相册选择发票
    private final int REQ_BY_ALBUM = 120;

    //相机拍照发票
    private final int REQ_BY_CAMERA = 121;

    // 延迟加载数据
    private final int WHAT_LOAD_INTENT = 1;

    /**
     * Kept in a field so that the dialog's own click listener can dismiss it before acting on the
     * choice.
     */
    Dialog theDialog;

    /**
     * Login token read in onCreate; its member id and token authorise each upload-token request.
     */
    TokenInfo tokenInfo;

    GridView gvInvoice;
    GridViewAddImagesAdapter mInvoiceAdapter;

    //多选图片后的显示结果
    private ArrayList<String> mResults = new ArrayList<String>();

    //当前的数据
    List<Map<String, Object>> mData = new ArrayList<>();

    //临时相片文件（拍张用完就扔）
    private File tempPhotoFile;

    /**
     * Overlay shown while the upload chain runs and hidden when a token request fails or the final
     * post returns.
     */
    View viewUploading;

    //==== 发票上传
    //七牛上传管理器
    UploadManager uploadManager;

    //当前已经上传了多少张：uploadIndex == mData.size() 时可开始写入数据
    int uploadIndex;

    //远端图片地址
    List<String> remoteSrc = new ArrayList<>();
    //====

    /**
     * 延迟加载上个页面传来的 结果
     */
    Handler delayHandler = new Handler() {

        // Only WHAT_LOAD_INTENT is acted on; onCreate posts it 500 ms after start-up.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_LOAD_INTENT:
                    loadIntentData();
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_invoice);
        initHeader(true, "上传发票");
        showRightButton("提交");

        tokenInfo = App.getInstance().getTokenInfo();
        //相机可能比本页面活得久，照片路径随保存的状态回来
        if (savedInstanceState != null)
            tempPhotoFile = (File) savedInstanceState.getSerializable("key_temp_photo");

        viewUploading = findViewById(R.id.uploadingView);

        // The message is handled on the main thread after onCreate returns, by which time
        // mInvoiceAdapter below exists, so loadIntentData's setData call has an adapter to fill.
        delayHandler.sendEmptyMessageDelayed(WHAT_LOAD_INTENT, 500);

        gvInvoice = findViewById(R.id.gvInvoices);
        mInvoiceAdapter = new GridViewAddImagesAdapter(getActivity(), mData);
        gvInvoice.setAdapter(mInvoiceAdapter);

        //点击图片后
        gvInvoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                //参数值 = 0 || 参数值 == 当前列表项size
                boolean isAddClicked = (mData == null && position == 0) || (position == mData.size() ) ;

                //添加按钮被点击
                if (isAddClicked)
                {
                    //显示选择对话框
                    theDialog = DialogUtil.showAddImage(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            theDialog.dismiss();

                            switch (view.getId()) {
                                case R.id.fromCamera:
                                    //从相机选择
                                    tempPhotoFile = FileUtil.createPhoto(getActivity());
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri contentUri = FileProvider.getUriForFile(getActivity(),
                                                "cn.dalrelix.taxrefund.fileProvider", tempPhotoFile);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                    } else {
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                                    }
                                    startActivityForResult(cameraIntent, REQ_BY_CAMERA);
                                    break;
                                case R.id.fromAlbum:

                                    Intent intent = new Intent(getActivity(), ImagesSelectorActivity.class);
                                    // Caps the grid at 9 images in total; with 4 already chosen,
                                    // the picker allows 5 more.
                                    int notMoreThan = 9 - mData.size();
                                    // max number of images to be selected
                                    intent.putExtra("selector_max_image_number", notMoreThan);
                                    // min size of image which will be shown; to filter tiny images (mainly icons)
                                    intent.putExtra("selector_min_image_size", 100000);
                                    // show camera or not
                                    intent.putExtra("selector_show_camera", true);

                                    // Request code 20 is handled in onActivityResult by the branch
                                    // that reads the picker's "selector_results" list.
                                    startActivityForResult(intent, 20);
                                    break;
                            }
                        }
                    });
                }
                else //大图显示
                {
                    //查看大图
                    String imageUrl = (String)mData.get(position).get("imageSrc");

                    Intent toView = new Intent(getActivity(), BigImageActivity.class);
                    toView.putExtra("key_image_path", imageUrl);
                    getActivity().startActivity(toView);
                }

            }
        });

    }

    /**
     * 加载上个页面传过来的intent数据
     */
    private void loadIntentData()
    {
        // Expects paths joined by commas; "a.jpg,b.jpg" adds two items, a value without a comma
        // adds one, and a blank or missing extra leaves the grid unchanged.
        String imagePath = getIntent().getStringExtra("key_selected_images");
        if (!StringUtil.isBlank(imagePath))
        {
            if (imagePath.contains(","))
            {
                String [] imageArr = imagePath.split(",");
                for (String imageSrc : imageArr)
                {
                    Map<String, Object> item = new HashMap<>();
                    item.put("imageSrc", imageSrc);
                    mData.add(item);
                }
            }
            else
            {
                Map<String, Object> item = new HashMap<>();
                item.put("imageSrc", imagePath);
                mData.add(item);
            }

            //显示图片
            mInvoiceAdapter.setData(mData);
        }
    }


    /**
     * 提交数据
     */
    @Override
    public void OnRightButtonClicked() {

        //先上传图片再发起post
        Configuration config = new Configuration.Builder()
                .zone(FixedZone.zone2)
                .build();
        // A new manager is built for each submit, fixed to Qiniu's zone2 region.
        uploadManager = new UploadManager(config);
        // Resetting the counter and the URL list lets a repeated submit start again from the first
        // image with no URLs left over from an earlier attempt.
        uploadIndex = 0;
        remoteSrc.clear(); //清空原有路径
        uploadImages(uploadIndex);
        showUploading();
    }


    /**
     * 上传图片
     * @param index 要上传的图片序号
     */
    private void uploadImages(int index)
    {
        // Ends the chain: once index reaches mData.size(), every item has been tried. With an
        // empty grid the invoice is posted at once with an empty attach array.
        if (mData.size() <= index)
        {
            //执行发票添加
            executeAddInvoice();
        }
        else
        {
            String imagePath = (String)mData.get(index).get("imageSrc");

            //压缩图片后上传
            Flora.with(getActivity()).diskDirectory(new File(FileUtil.getPhotoDir(getActivity()))).load(imagePath).compress(new Callback<String>() {
                @Override
                public void callback(String filePath) {
                    //压缩完成后回调，这里filePath是压缩后的图片文件路径
                    //上传文件
                    final File imageFile = new File(filePath);

                    //请求上传token
                    RequestParam getParam = new RequestParam();
                    getParam.put("member_id", "" + tokenInfo.getMemberId());
                    getParam.put("member_token", tokenInfo.getToken());
                    NetConnUtil.get(getActivity(), Urls.getUploadToken, getParam, new NetCallback() {
                        @Override
                        public void onFailed(String exceptionMsg) {
                            hideUploading();
                        }

                        @Override
                        public void onSuccess(String responseJson) {

                            // The upload token is requested fresh for each image, inside the
                            // compression callback.
                            TokenResult tokenResult = new Gson().fromJson(responseJson, TokenResult.class);

                            // A failed token reply stops the chain: the overlay is hidden, a toast
                            // is shown, and neither the remaining images nor the invoice post go
                            // ahead.
                            if (tokenResult.isSuccess()) {
                                //正常获取
                                TokenInfo tokenInfo = tokenResult.getData();
                                // The server-chosen key names the stored object; the trailing null
                                // passes no upload options, so the SDK defaults apply.
                                uploadManager.put(imageFile, tokenInfo.getKey(), tokenInfo.getUploadToken(),
                                        new UpCompletionHandler() {
                                            @Override
                                            public void complete(String key, ResponseInfo info, JSONObject response) {

                                                if (info.isOK()) {
                                                    try {
                                                        // The public URL is Urls.QI_HOST followed by the key
                                                        // echoed in Qiniu's response.
                                                        String imageUrl = Urls.QI_HOST + response.get("key");
                                                        remoteSrc.add(imageUrl);
                                                        LogUtil.out("成功上传图片：%s", imageUrl);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    // A failed upload is only logged and the chain still
                                                    // moves on, so remoteSrc can end up with fewer URLs
                                                    // than mData has images.
                                                    LogUtil.out("上传失败:" + key + "," + info + "," + response);
                                                }

                                                // Advancing from inside the completion handler
                                                // serialises the uploads: image n+1 is only
                                                // compressed after image n has finished.
                                                uploadIndex++;
                                                uploadImages(uploadIndex);
                                            }
                                        }, null);

                            } else {
                                hideUploading();
                                toastShort("上传部分失败！");
                            }
                        }
                    });

                    //显示压缩后图片路径
                    LogUtil.out("压缩结果：%s", filePath);
                }
            });

        }
    }


    /**
     * 提交数据
     */
    private void executeAddInvoice()
    {
        // Reads the token again from App rather than from the field, for the post body.
        TokenInfo tokenInfo = App.getInstance().getTokenInfo();
        JSONObject postObj = new JSONObject();

        try {
            postObj.put("member_id", tokenInfo.getMemberId());
            postObj.put("member_token", tokenInfo.getToken());
            //附件
            JSONArray attachValue = new JSONArray();
            for (String srcItem : remoteSrc)
                attachValue.put(srcItem);
            // attach is a JSON array of the remote URLs in upload order.
            postObj.put("attach", attachValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is sent as a JSON string, unlike the token request, which uses RequestParam.
        NetConnUtil.post(getActivity(), Urls.addInvoice, postObj.toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                hideUploading();
            }

            @Override
            public void onSuccess(String responseJson) {

                hideUploading();

                // BaseResult supplies only the success flag and error message; the new id is read
                // from the raw JSON.
                BaseResult baseResult = new Gson().fromJson(responseJson, BaseResult.class);

                if (baseResult.isSuccess()) {
                    try {
                        JSONObject obj = new JSONObject(responseJson);
                        // optInt yields 0 if "id" is absent; UploadResultActivity only requests
                        // details when the id is greater than 0.
                        int theId = obj.getJSONObject("data").optInt("id");

                        Intent intent = new Intent(getActivity(), UploadResultActivity.class);
                        intent.putExtra("key_Id", theId);
                        startActivity(intent);
                        // Finishing here means pressing back from the result page does not return
                        // to the already submitted form.
                        getActivity().finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    toastShort(baseResult.getErrorMsg());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so a cancelled camera shot adds nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    String imagePath;
                    // Each returned path is appended after the existing items, so earlier choices
                    // are kept.
                    mResults = data.getStringArrayListExtra("selector_results");
                    assert mResults != null;
                    for (String result : mResults) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("imageSrc", result);
                        mData.add(item);
                    }

                    //显示图片
                    mInvoiceAdapter.setData(mData);


                    break;
                case REQ_BY_ALBUM:
                    if (data != null) {
                        Uri originalUri = data.getData();
                        ParseUriUtil.getRealFilePath(getActivity(), originalUri);
                    }
                    break;
                case REQ_BY_CAMERA:
                    // tempPhotoFile is set when the camera is chosen, or restored from saved state
                    // if the activity was recreated meanwhile.
                    imagePath = tempPhotoFile.getAbsolutePath();

                    Map<String, Object> itemCamera = new HashMap<>();
                    itemCamera.put("imageSrc", imagePath);
                    mData.add(itemCamera);

                    //显示图片
                    mInvoiceAdapter.setData(mData);
                    break;
                default:
                    break;
            }


        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads, so the camera result can still find its file
        // after the activity is recreated.
        outState.putSerializable("key_temp_photo", tempPhotoFile);
    }

    /**
     * Resolves a content Uri to a file path by reading the MediaStore DATA column of the first row
     * returned.
     */
    private String getAlbumImagePath(Intent data) {
        Uri selectedImage = data.getData();
        String[] filePathColumns = {MediaStore.Images.Media.DATA};
        Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
        c.moveToFirst();
        int columnIndex = c.getColumnIndex(filePathColumns[0]);
        return c.getString(columnIndex);
    }

    private void getUploadToken() {
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());
        // On success this starts a new upload chain, resetting the counter and URL list just as
        // the submit button does.
        NetConnUtil.get(getActivity(), Urls.getUploadToken, getParam, new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {
                hideUploading();
            }

            @Override
            public void onSuccess(String responseJson) {

                hideUploading();

                TokenResult tokenResult = new Gson().fromJson(responseJson, TokenResult.class);

                if (tokenResult.isSuccess()) {

                    Configuration config = new Configuration.Builder()
                            .zone(FixedZone.zone2)
                            .build();
                    uploadManager = new UploadManager(config);
                    uploadIndex = 0;
                    remoteSrc.clear(); //清空原有路径
                    uploadImages(uploadIndex);
                    showUploading();
                }
            }
        });
        // The overlay shows while the token request runs; the callback hides it, and the success
        // branch shows it again for the chain.
        showUploading();
    }

    private void showUploading() {
        viewUploading.setVisibility(View.VISIBLE);
    }

    private void hideUploading() {
        viewUploading.setVisibility(View.GONE);
    }
}
