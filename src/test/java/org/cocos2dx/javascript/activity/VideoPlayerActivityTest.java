/*
 * Drives VideoPlayerActivity as the game would: MainActivity.playVideo queues an Intent, and the
 * test builds the player from that Intent. It then checks the video URI and whether the skip
 * button shows for a given videoJump value. Ending the video, by completion or by skip, must send
 * the video's name back to the game and finish the player.
 */
package org.cocos2dx.javascript.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import com.welvoza.thinking.AppTestBase;
import com.welvoza.thinking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The game plays a video and hears when it ends or is skipped. */
public class VideoPlayerActivityTest extends AppTestBase {
    /**
     * A loopback URL; the shadow VideoView only stores the URI, so nothing is fetched.
     */
    private static final String URL = "http://127.0.0.1/intro.mp4";

    /**
     * Checks that the started Intent targets the player, then runs setup() (create, start, resume)
     * with that same Intent so its extras reach the activity.
     */
    private VideoPlayerActivity play(String videoJump) {
        MainActivity.playVideo(URL, "intro", videoJump);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void videoPlaysThenTellsTheGameAtItsEnd() {
        VideoPlayerActivity player = play("0");
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(URL, shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, player.findViewById(R.id.btn_skip).getVisibility());

        // Completion is fired by hand through the listener the activity registered, with null in
        // place of the MediaPlayer.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(List.of("window.globalFunction.androidVideoEventReturnBack(\"intro\")"), bridge());
        assertTrue(player.isFinishing());
    }

    @Test
    public void skipIsOfferedOnlyWhereTheGameAllowsIt() {
        // Going by these assertions, videoJump null and "0" hide the skip button while "true" and
        // "1" show it.
        assertEquals(View.GONE, play(null).findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.VISIBLE, play("true").findViewById(R.id.btn_skip).getVisibility());
        VideoPlayerActivity player = play("1");
        View skip = player.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        skip.performClick();
        assertEquals(List.of("window.globalFunction.androidVideoEventReturnBack(\"intro\")"), bridge());
        assertTrue(player.isFinishing());
    }
}
