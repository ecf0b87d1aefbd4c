/*
 * Exercises the media library list and its video player under Robolectric. The open helper logs in
 * one parent and starts the list screen with a res_type extra. It unwraps the adapter from its
 * header wrapper and waits for three rows, keeping the screen in a field the tests read. The song
 * test clicks a row and waits until the stored play count reaches one. The video test follows the
 * started intent into the player, fires the surface callbacks by hand and steps to the next item.
 */
package com.norvonix.yahei.activity.kids;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ListParadiseResActivity;
import com.norvonix.yahei.activity.ParadiseVideoPlayerActivity;
import com.norvonix.yahei.adapter.LatestShowAdapter;
import com.norvonix.yahei.model.BabyShowItem;
import com.norvonix.yahei.testutil.ServerRule;
import com.norvonix.yahei.testutil.Session;
import com.norvonix.yahei.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** K1 the media library: songs play in the page's player, videos open the player, plays are counted. */
@RunWith(RobolectricTestRunner.class)
public class ParadiseTest {
	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Must run before a test reads the list field, because it assigns that field; the tests pass 1
	 * for songs and 3 for videos.
	 */
	private LatestShowAdapter open(int resType) throws Exception {
		Session.login(server.store(), 201, 301);
		ListParadiseResActivity list = Robolectric.buildActivity(ListParadiseResActivity.class,
				new Intent().putExtra("res_type", resType)).setup().get();
		XListView view = list.findViewById(R.id.notice_dynamic_list);
		LatestShowAdapter adapter = (LatestShowAdapter) ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		// Rows arrive asynchronously; three is the count the seeded store gives for this login.
		Session.await(() -> adapter.getCount() == 3);
		this.list = list;
		return adapter;
	}

	/**
	 * Set by open; both tests click rows on it and read the intents it starts.
	 */
	private ListParadiseResActivity list;

	@Test
	public void aChosenSongPlaysAndIsCounted() throws Exception {
		// Robolectric's media player needs media info for a source before it can be prepared. Here
		// every source reports a 3000 ms duration, and the provider is set before open so every
		// player the screen builds finds it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		LatestShowAdapter adapter = open(1);
		// The click below is at position 2 for adapter index 1; the test assumes this offset of
		// one for the list's header row.
		BabyShowItem song = adapter.getItem(1);
		((XListView) list.findViewById(R.id.notice_dynamic_list)).performItemClick(null, 2, 0);
		// The play is counted on the server asynchronously, so the store is polled; optInt yields
		// 0 while the field is absent.
		Session.await(() -> server.store().get("paradise", song.businessId).optInt("play_count") == 1);

		assertEquals(1, server.store().get("paradise", song.businessId).optInt("play_count"));
		// The song plays in the list screen's own player, whose name label must show the chosen
		// item.
		assertEquals(song.showName, ((TextView) list.findViewById(R.id.player_song_name)).getText().toString());
	}

	@Test
	public void aVideoOpensThePlayerWhichStepsToTheNextOne() throws Exception {
		LatestShowAdapter adapter = open(3);
		((XListView) list.findViewById(R.id.notice_dynamic_list)).performItemClick(null, 1, 0);
		// Position 1 in the list corresponds to adapter item 0, whose business id the intent must
		// carry as curBusinessId.
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(ParadiseVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(adapter.getItem(0).businessId, started.getLongExtra("curBusinessId", 0));

		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ParadiseVideoPlayerActivity player = Robolectric.buildActivity(ParadiseVideoPlayerActivity.class, started).setup().get();
		SurfaceView surface = player.findViewById(R.id.vplayer_surface);
		// The fake surface holder does not create a surface by itself, so the test calls each
		// registered callback with the view's holder.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Next should move the player to adapter item 1. The test waits for the title to change,
		// then reads the private curBusinessId field by reflection.
		player.findViewById(R.id.vplayer_next).performClick();
		BabyShowItem next = adapter.getItem(1);
		TextView title = player.findViewById(R.id.public_head_title);
		Session.await(() -> next.getShowName().equals(title.getText().toString()));
		assertEquals(next.getShowName(), title.getText().toString());
		// The cast unboxes the reflected value, so assertEquals compares two longs.
		assertEquals(next.businessId, (long) ReflectionHelpers.getField(player, "curBusinessId"));
	}
}
