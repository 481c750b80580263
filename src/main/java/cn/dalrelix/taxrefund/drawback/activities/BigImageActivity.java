package cn.dalrelix.taxrefund.drawback.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.net.NetConnUtil;
import cn.dalrelix.taxrefund.utils.StringUtil;

import java.io.IOException;
import java.io.InputStream;

import me.kareluo.intensify.image.IntensifyImageView;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BigImageActivity extends BaseActivity {
    IntensifyImageView bigImageView;
    String imagePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        initHeader(true, "查看图片");

        imagePath = getIntent().getStringExtra("key_image_path");
        bigImageView = findViewById(R.id.bigImageView);

        if (StringUtil.isBlank(imagePath)) {
            toastShort("图片地址为空");
        } else {
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                NetConnUtil.downloadFile(imagePath, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // contentLength is -1 when the length is unknown, so unknown-length
                        // bodies, and bodies under 200 bytes, are treated as failures.
                        if (response.body().contentLength() < 200) {
                            response.close();
                            handler.sendEmptyMessage(0);
                        } else {
                            InputStream inputStream = response.body().byteStream();
                            try {
                                bigImageView.setImage(inputStream);
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                });
            } else {
                bigImageView.setImage(imagePath);
            }
        }
    }

    /**
     * Created with the activity, so it is bound to the main thread. The OkHttp callback can post
     * failures here to toast safely from there, and any message, whatever its what value, shows
     * the same toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            toastShort("加载图片失败！");
        }
    };
}
