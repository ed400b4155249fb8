/*
 * Plays a user's voice notes on their card through Robolectric's shadow MediaPlayer. Each clip's
 * length and preparation delay are registered up front, so main-looper time can be advanced past
 * them. The test follows the flags each VoiceData item carries: isPop while its row is active,
 * isLoading while preparing and isPlay while playing.
 */
package com.evrotia.bookv4.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.TestSupport;
import com.evrotia.bookv4.been.Topic;
import com.evrotia.bookv4.been.VoiceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserCardActivityTest extends TestSupport {

	@Test
	public void aTapPlaysAVoiceNoteAndASecondTapOrItsEndStopsIt() {
		TestSupport.server();
		Topic user = new Topic();
		user.ggid = "g1001linmo";
		UserCardActivity card = Robolectric.buildActivity(UserCardActivity.class, new Intent().putExtra("Topic", user)).setup().get();
		Adapter voices = ((ListView) card.findViewById(R.id.lv_usercard)).getAdapter();
		TestSupport.idleUntil(() -> voices.getCount() == 2);
		VoiceData voice = (VoiceData) voices.getItem(0);
		// the platform's player, told how long the stub's audio plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.AudioUrl), new ShadowMediaPlayer.MediaInfo(500, 100));

		View row = voices.getView(0, null, null);
		row.performClick();
		// Right after the tap the clip is still preparing: active and loading, not yet playing.
		assertTrue(voice.isPop && voice.isLoading && !voice.isPlay);
		// Advancing 200 ms passes the 100 ms preparation, so playback has started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(voice.isPop && !voice.isLoading && voice.isPlay);
		assertEquals(View.VISIBLE, voices.getView(0, null, null).findViewById(R.id.iv_item_informal_pause).getVisibility());
		// Tapping the playing row stops it and clears all three flags.
		row.performClick();
		assertFalse(voice.isPop || voice.isLoading || voice.isPlay);

		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(voice.isPlay);
		// Playback began about 100 ms into the 200 ms window; one more second passes the 500 ms
		// end, and completion clears the active and playing flags.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(voice.isPop || voice.isPlay);
	}
}
