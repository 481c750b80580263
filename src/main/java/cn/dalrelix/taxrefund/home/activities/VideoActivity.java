/*
 * Plays one video streamed from Urls.videoUrl with the standard MediaController for pausing and
 * seeking, and playback begins as soon as the screen is created.
 */
package cn.dalrelix.taxrefund.home.activities;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.MediaController;
import android.widget.VideoView;

import cn.dalrelix.taxrefund.R;
import cn.dalrelix.taxrefund.base.BaseActivity;
import cn.dalrelix.taxrefund.net.Urls;

/**
 * 首次登录时观看的介绍视频
 */
public class VideoActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initHeader(true, "观看视频");

        VideoView videoView = findViewById(R.id.videoView);
        // Without a controller attached, the view shows no playback controls.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(Urls.videoUrl));
        videoView.start();
    }
}
