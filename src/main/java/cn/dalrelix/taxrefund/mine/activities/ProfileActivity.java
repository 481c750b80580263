/*
 * Shows the signed-in member's profile, reloaded on every resume, and opens the editors for phone,
 * email, password and nickname. The avatar is replaced along a chain. A photo is picked from the
 * album (request 17) or taken with the camera (request 18) into tempPhotoFile. onActivityResult
 * turns it into a path, and Flora compresses it. getUploadToken then fetches a storage key and
 * token from the server, the file goes up through the Qiniu UploadManager, and executeSetHead
 * posts the resulting URL to the profile endpoint. mUserInfo holds the latest loaded profile and
 * gates the phone editor.
 */
package cn.dalrelix.taxrefund.mine.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.auth.activities.LoginOrRegisterActivity;
import cn.dalrelix.taxrefund.auth.entities.TokenInfo;
import cn.dalrelix.taxrefund.auth.entities.UserInfo;
import cn.dalrelix.taxrefund.auth.result.TokenResult;
import cn.dalrelix.taxrefund.auth.result.UserInfoResult;
import cn.dalrelix.taxrefund.base.App;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.base.BaseResult;
import cn.dalrelix.taxrefund.net.NetCallback;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.net.RequestParam;
import cn.dalrelix.taxrefund.net.Urls;
import cn.dalrelix.taxrefund.utils.DialogUtil;
import cn.dalrelix.taxrefund.utils.FileUtil;
import cn.dalrelix.taxrefund.utils.ParseUriUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;

import com.bumptech.glide.Glide;
import com.ghnor.flora.Flora;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity {

    /**
     * Login token captured once in onCreate. The upload-token and set-head requests use it, while
     * getUserInfo reads a fresh one each time.
     */
    TokenInfo tokenInfo;
    CircleImageView civHead;
    TextView tvPhone, tvNickName, tvEmail;

    Dialog theDialog;

    /**
     * Latest profile from the server. It is null until the first successful getUserInfo.
     */
    UserInfo mUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initHeader(true, R.string.title_profile);

        tokenInfo = App.getInstance().getTokenInfo();
        // The camera may outlive this activity; the photo's path comes back with the saved state.
        if (savedInstanceState != null)
            tempPhotoFile = (File) savedInstanceState.getSerializable("key_temp_photo");
        initViews();

        initEvents();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume shows changes made in the editors opened from here.
        getUserInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the path survives. The value is null when no camera shot was
        // started.
        outState.putSerializable("key_temp_photo", tempPhotoFile);
    }

    private void initViews() {
        civHead = findViewById(R.id.civHead);
        tvPhone = findViewById(R.id.tvPhone);
        tvNickName = findViewById(R.id.tvNickname);
        tvEmail = findViewById(R.id.tvEmail);
    }

    private void initEvents() {
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.getInstance().toStartPage();

                startActivity(new Intent(getActivity(), LoginOrRegisterActivity.class));
            }
        });

        findViewById(R.id.viewEditPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells EditPhoneActivity whether a mobile already exists. The number is passed
                // only in that case. Until the profile has loaded, that is unknown.
                if (mUserInfo == null)
                    return;
                boolean isEdit = false;

                if (!StringUtil.isBlank(mUserInfo.getMobile()))
                    isEdit = true;

                Intent intent = new Intent(getActivity(), EditPhoneActivity.class);
                intent.putExtra("key_got_mobile", isEdit);
                if (isEdit)
                    intent.putExtra("key_mobile", mUserInfo.getMobile());

                startActivity(intent);
            }
        });

        findViewById(R.id.viewEditEmail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the phone row, this opens even before the profile has loaded. The email
                // extra is left out then, and also when no email is set.
                Intent theIntent = new Intent(getActivity(), EditEmailActivity.class);
                if (mUserInfo != null && !StringUtil.isBlank(mUserInfo.getEmail()))
                    theIntent.putExtra("key_email", mUserInfo.getEmail());

                startActivity(theIntent);
            }
        });

        findViewById(R.id.viewEditPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), EditPasswordActivity.class));
            }
        });

        findViewById(R.id.tvNickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks this activity's result as OK before the editor opens, so the result is OK
                // whether or not the nickname is changed.
                setResult(RESULT_OK);
                startActivity(new Intent(getActivity(), EditNicknameActivity.class));
            }
        });

        findViewById(R.id.civHead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);

                theDialog = DialogUtil.showAddImage(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chooser closes before either choice runs.
                        theDialog.dismiss();

                        switch (v.getId()) {
                            case R.id.fromAlbum:
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                // Request code 17 marks an album pick in onActivityResult.
                                startActivityForResult(intent, 17);
                                break;
                            case R.id.fromCamera:
                                // The camera returns no path, so the target file is kept in the
                                // field; onActivityResult reads it for request code 18.
                                tempPhotoFile = FileUtil.createPhoto(getActivity());

                                Intent intent_photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                // From Android 7, a file URI handed to another app throws
                                // FileUriExposedException, so newer systems get a content URI from
                                // the FileProvider with this authority.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri contentUri = FileProvider.getUriForFile(getActivity(), "cn.dalrelix.taxrefund.fileProvider", tempPhotoFile);
                                    intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                } else {
                                    intent_photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempPhotoFile));
                                }
                                startActivityForResult(intent_photo, 18);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });
    }

    private void getUserInfo() {
        TokenInfo tokenInfo = App.getInstance().getTokenInfo();

        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());

        NetConnUtil.get(getActivity(), Urls.getUserInfo, getParam, new NetCallback() {
            // A failed load leaves mUserInfo and the views as they were.
            @Override
            public void onFailed(String exceptionMsg) {

            }

            @Override
            public void onSuccess(String responseJson) {
                Gson gson = new Gson();
                UserInfoResult userInfoResult = gson.fromJson(responseJson, UserInfoResult.class);

                if (userInfoResult.isSuccess()) {
                    mUserInfo = userInfoResult.getData();

                    updateUserInfoViews();
                }
            }
        });
    }

    private void updateUserInfoViews() {
        // The default head icon shows while loading and when the URL is missing or fails to load.
        Glide.with(getActivity())
                .load(mUserInfo.getHeadImage())
                .placeholder(R.mipmap.ic_head)
                .error(R.mipmap.ic_head)
                .dontAnimate()
                .into(civHead);

        // Blank fields leave the existing text unchanged instead of clearing it.
        if (!StringUtil.isBlank(mUserInfo.getNickName()))
            tvNickName.setText(mUserInfo.getNickName());

        if (!StringUtil.isBlank(mUserInfo.getMobile()))
            tvPhone.setText(mUserInfo.getMobile());

        if (!StringUtil.isBlank(mUserInfo.getEmail()))
            tvEmail.setText(mUserInfo.getEmail());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and shots stop here, before any upload.
        if (resultCode != RESULT_OK)
            return;

        // Stays empty when the URI cannot be resolved or the request code is unknown.
        // uploadHeadImage then does nothing.
        String imagePath = "";
        switch (requestCode) {
            case 17:
                try {
                    Uri uri = data.getData();
                    // Turns the picked content URI into a file path. Any exception, including a
                    // null data intent, is printed and leaves the path empty.
                    imagePath = ParseUriUtil.getRealFilePath(getActivity(), uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 18:
                // The camera wrote into tempPhotoFile, which may have been restored from the saved
                // state.
                imagePath = tempPhotoFile.getAbsolutePath();

                break;
            default:
                break;
        }

        uploadHeadImage(imagePath);
    }

    /**
     * Photo target shared by the camera launch, onSaveInstanceState and onActivityResult.
     */
    File tempPhotoFile;

    private void uploadHeadImage(String imagePath) {
        if (StringUtil.isBlank(imagePath))
            return;

        // Flora compresses the image into the photo directory and passes the compressed copy's
        // path to the callback, which starts the upload chain.
        Flora.with(getActivity())
                .diskDirectory(new File(FileUtil.getPhotoDir(getActivity())))// 设置存放压缩图的地址：（可选）
                .load(imagePath)
                .compress(new com.ghnor.flora.callback.Callback<String>() {
                    @Override
                    public void callback(String filePath) {
                        getUploadToken(filePath);
                    }
                });
    }

    private void getUploadToken(final String imagePath) {
        RequestParam getParam = new RequestParam();
        getParam.put("member_id", "" + tokenInfo.getMemberId());
        getParam.put("member_token", tokenInfo.getToken());

        // The server issues both the storage key and the upload token for this member.
        NetConnUtil.get(getActivity(), Urls.getUploadToken, getParam, new NetCallback() {
            // Token failures are silent, and the avatar stays unchanged.
            @Override
            public void onFailed(String exceptionMsg) {

            }

            @Override
            public void onSuccess(String responseJson) {
                Gson gson = new Gson();
                final TokenResult tokenResult = gson.fromJson(responseJson, TokenResult.class);

                if (tokenResult.isSuccess()) {
                    final TokenInfo mToken = tokenResult.getData();

                    File imageFile = new File(imagePath);

                    // Uploads go to the fixed Qiniu region zone2. The null last argument to put
                    // uses the default upload options.
                    Configuration config = new Configuration.Builder().zone(FixedZone.zone2) // 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                            .build();
                    UploadManager uploadManager = new UploadManager(config);
                    uploadManager.put(imageFile, mToken.getKey(), mToken.getUploadToken(),
                            new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        try {
                                            // The public URL is QI_HOST followed by the key Qiniu
                                            // returns. A missing key throws JSONException, which
                                            // is only printed, so the profile is not updated.
                                            String imageUrl = Urls.QI_HOST + response.get("key");

                                            executeSetHead(imageUrl);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        toastShort("上传失败!");
                                    }
                                }
                            }, null);
                }
            }
        });
    }

    private void executeSetHead(final String headImageUrl) {
        JsonObject postObj = new JsonObject();
        // Only head_img changes; the member id and token identify the user.
        postObj.addProperty("member_id", "" + tokenInfo.getMemberId());
        postObj.addProperty("member_token", tokenInfo.getToken());
        postObj.addProperty("head_img", headImageUrl);

        NetConnUtil.post(getActivity(), Urls.updateProfile, postObj.toString(), new NetCallback() {
            @Override
            public void onFailed(String exceptionMsg) {

            }

            @Override
            public void onSuccess(String responseJson) {
                Gson gson = new Gson();
                BaseResult baseResult = gson.fromJson(responseJson, BaseResult.class);

                if (baseResult.isSuccess()) {
                    toastShort("修改成功！");

                    // On success the new URL is shown at once instead of waiting for the next
                    // profile reload.
                    Glide.with(getActivity())
                            .load(headImageUrl)
                            .error(R.mipmap.ic_head)
                            .dontAnimate()
                            .into(civHead);
                } else {
                    // The server's error message is shown as-is, and the old avatar stays.
                    toastShort(baseResult.getErrorMsg());
                }
            }
        });
    }

}
