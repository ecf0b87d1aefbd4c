/*
 * Builds one ShowView whose current user is account 7 and whose tag holds row position 3, fills it
 * with a post through setData, and checks which parts show and what a tap does. A tap on a picture
 * starts the pager activity through the application. Video and reply taps go to the listener,
 * which writes them into calls together with the row position. videoUrls decides between pictures
 * and video, and the publisher matching the current user decides whether the delete area shows.
 */
package com.norvonix.yahei.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norvonix.yahei.R;
import com.norvonix.yahei.common.util.BabyShowListener;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.model.DynamicItem;
import com.norvonix.yahei.model.ReplyData;
import com.norvonix.yahei.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * ShowView, the row of every class and school feed: what it shows for a photo post and for a
 * video post, and what a tap on it reports.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowViewTest {
	/**
	 * Two picture URLs in one comma-separated string, used as the post content.
	 */
	private static final String PICS = "http://127.0.0.1:18080/pic/b/1.jpg,http://127.0.0.1:18080/pic/b/2.jpg";

	private Application app;
	private ShowView view;
	/**
	 * Records the video and comment callbacks as text, so one string check covers both their order
	 * and their arguments.
	 */
	private final StringBuilder calls = new StringBuilder();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The image loader singleton gets a default configuration before any ShowView is built.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
		User me = new User();
		me.account_id = 7;
		UserDataManager.getInstance().setUser(me);
		view = new ShowView(new ContextThemeWrapper(app, R.style.AppTheme));
		// The tag carries the row position: 3 comes back as the first argument of each callback.
		view.setTag(Integer.valueOf(3));
		view.setOnShowItemClick(new BabyShowListener() {
			public void onShareClick(int p) {}
			public void onOpenVideoClick(int p) { calls.append("video ").append(p); }
			public void onMoreClick(int p) {}
			public void onGoodClik(int p) {}
			public void onCommentClick(int p, int parentId, String name, long senderId) {
				calls.append("comment ").append(p).append(',').append(parentId).append(',').append(name).append(',').append(senderId).append(';');
			}
			public void onCollectClick(int p) {}
			public void onDeleteClick(int p) {}
		});
	}

	private DynamicItem post(String content, String videoUrls, long publisher, int likes, int replies) {
		DynamicItem item = new DynamicItem();
		item.content = content;
		item.videoUrls = videoUrls;
		item.publisher_id = publisher;
		item.setNum_of_like(likes);
		item.setNum_of_reply(replies);
		return item;
	}

	private View find(int id) {
		return view.findViewById(id);
	}

	@Test
	public void photoPostShowsSmallPicturesAndOpensTheLargeOnes() {
		// Publisher 7 matches the current user; the post has 3 likes, no replies and no video.
		view.setData(post(PICS, null, 7, 3, 0), false);

		ViewGroup grid = (ViewGroup) find(R.id.item_babyshow_img_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, find(R.id.item_video_layout).getVisibility());
		// One grid child for each URL in the content.
		assertEquals(2, grid.getChildCount());
		// Likes without replies: the card shows, the divider between the two parts does not.
		assertEquals(View.VISIBLE, find(R.id.cardview_praise_reply).getVisibility());
		assertEquals(View.GONE, find(R.id.view_div).getVisibility());
		// The delete area shows because the post belongs to the current user.
		assertEquals(View.VISIBLE, find(R.id.item_babyshow_layoutdelete).getVisibility());

		// Tapping the second picture opens the pager on the full list at index 1.
		grid.getChildAt(1).performClick();
		Intent pager = shadowOf(app).getNextStartedActivity();
		assertEquals("com.norvonix.yahei.activity.ImagePagerActivity", pager.getComponent().getClassName());
		ArrayList<String> images = pager.getStringArrayListExtra("images");
		assertEquals("http://127.0.0.1:18080/pic/b/2.jpg", images.get(1));
		assertEquals(1, pager.getIntExtra("index", -1));
	}

	@Test
	public void videoPostShowsTheCoverAndReportsTapsWithTheRowPosition() {
		// A video URL is set next to the same pictures, and publisher 8 is someone other than the
		// current user.
		DynamicItem item = post(PICS, "http://127.0.0.1:18080/v/1.mp4", 8, 0, 2);
		ArrayList<ReplyData> replies = new ArrayList<ReplyData>();
		replies.add(reply(11L, 20L, "Ann"));
		replies.add(reply(12L, 7L, "Me"));
		item.setmReplys(replies);
		view.setData(item, false);

		assertEquals(View.VISIBLE, find(R.id.item_video_layout).getVisibility());
		// With a video the picture grid is hidden, even though the content still holds the two
		// URLs.
		assertEquals(View.GONE, find(R.id.item_babyshow_img_grid).getVisibility());
		// The delete area is hidden because the post is not the current user's.
		assertEquals(View.GONE, find(R.id.item_babyshow_layoutdelete).getVisibility());
		find(R.id.item_video_button).performClick();
		assertTrue(calls.toString().startsWith("video 3"));

		// A reply by someone else is answered to its sender; one's own reply to oneself, unnamed.
		ViewGroup rows = (ViewGroup) find(R.id.item_babyshow_reply_list);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick();
		rows.getChildAt(1).performClick();
		// endsWith skips the earlier video entry. The second reply's sender is 7, the current
		// user, so its name comes back empty.
		assertTrue(calls.toString().endsWith("comment 3,11,Ann,20;comment 3,12,,7;"));
	}

	private ReplyData reply(long businessId, long senderId, String name) {
		// The business id comes back as parentId, and the sender id as the last argument of the
		// comment callback.
		ReplyData r = new ReplyData();
		r.setBusiness_id(businessId);
		r.setSender_id(senderId);
		r.setSender_name(name);
		r.setContent("hi");
		return r;
	}
}
