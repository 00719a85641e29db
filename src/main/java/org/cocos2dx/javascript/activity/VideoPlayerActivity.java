/*
 * Plays a video for the game. The launching intent supplies the video URL, a key for the request
 * and a flag that allows skipping. Playback starts at once, and both natural completion and the
 * skip button report the key back through MainActivity.callbackVideoPlay and then close the
 * activity.
 */
package org.cocos2dx.javascript.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.welvoza.thinking.MyApplication;
import com.welvoza.thinking.R;

/**
 * 视频播放, 播放结束或跳过时回调游戏
 */
public class VideoPlayerActivity extends Activity {

    private String videoKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Intent intent = getIntent();
        videoKey = intent.getStringExtra(MyApplication.PARAM_VIDEO_KEY);
        String videoJump = intent.getStringExtra(MyApplication.PARAM_VIDEO_JUMP_KEY);

        View skip = findViewById(R.id.btn_skip);
        // Only the strings "1" and "true" show the skip button; a missing extra or any other value
        // hides it.
        skip.setVisibility("1".equals(videoJump) || "true".equals(videoJump) ? View.VISIBLE : View.GONE);
        skip.setOnClickListener(v -> onVideoEnd());

        VideoView videoView = findViewById(R.id.video_view);
        videoView.setOnCompletionListener(mp -> onVideoEnd());
        videoView.setVideoURI(Uri.parse(intent.getStringExtra(MyApplication.PARAM_VIDEO_URL_KEY)));
        videoView.start();
    }

    private void onVideoEnd() {
        MainActivity.callbackVideoPlay(videoKey);
        finish();
    }
}
