/*
 * Checks which screens each role's tabs, grids and publish menus open, and what extras those
 * screens get. Each test logs in with Session.main, taps views, then uses next() to drain every
 * Intent started on the application since the last drain, comparing simple class names in start
 * order. To reach another tab it builds a new MainActivity from the same login Intent with
 * selTabIndex set, and drains what that shell starts so later taps see only their own starts. Each
 * publish-menu item is tapped on a fresh menu activity, because a tapped menu finishes.
 */
package com.norvonix.yahei.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvonix.yahei.R;
import com.norvonix.yahei.activity.ActivityStuMeSubmenuActivity;
import com.norvonix.yahei.activity.ActivityTeaMeSubmenuActivity;
import com.norvonix.yahei.activity.MainActivity;
import com.norvonix.yahei.config.AppRightUtil;
import com.norvonix.yahei.manager.UserDataManager;
import com.norvonix.yahei.testutil.ServerRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** H4 each role's tabs and the screens their entries open; H5 the publish menus and their composers' extras. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void loggedOut() throws Exception {
		Session.logOut();
	}

	@Test
	public void headmasterGridsOpenTheirScreens() throws Exception {
		MainActivity main = Session.main("13800000001", "head2024").get();
		// The shell opens on its me tab, whose nine-button grid is tapped in adapter order.
		List<Intent> opened = tapGrid(main);
		assertEquals(Arrays.asList("ActivityTeacherAttendance", "ListAttendenceReportActivity", "ListClassroomActivity",
				"ListTeacherCommentsReportActivity", "ListTeacherMeConnectActivity", "ListSchoolOutActivity",
				"ListManagerMailActivity", "ListStaffinfoActivity", "ListConnetctTeacherActivity"), names(opened));
		// Index 6 is ListManagerMailActivity, which the headmaster opens with role 1.
		assertEquals(1, opened.get(6).getIntExtra("role", 0));
		// Tab 3 is the zone tab; ListSpaceActivity at index 1 of its grid gets type 2.
		List<Intent> zone = tapGrid(tab(main, 3));
		assertEquals(Arrays.asList("TeacherCommunityActivity", "ListSpaceActivity", "ListBabyCareActivity"), names(zone));
		assertEquals(2, zone.get(1).getIntExtra("type", 0));
	}

	@Test
	public void teacherGridAndPublishMenu() throws Exception {
		MainActivity main = Session.main("13800000002", "teach2024").get();
		List<Intent> opened = tapGrid(main);
		assertEquals(Arrays.asList("ListAbsenceActivity", "ListInActivity", "ListStudentCommentsActivity", "ListScoreActivity",
				"ListBabyWorksActivity", "ListTeacherMeConnectActivity", "ListSchoolOutActivity", "OutNewPointActivity",
				"DetailPhotoSelectActivity", "DetailTakePhotoActivity"), names(opened));
		// ListScoreActivity at index 3 gets role 2, and ListBabyWorksActivity at index 4 gets the
		// flag that ListsTest relies on for going back.
		assertEquals(2, opened.get(3).getIntExtra("role", 0));
		assertTrue(opened.get(4).getBooleanExtra("isBackTeacherMe", false));

		MainActivity classTab = tab(main, 1);
		assertEquals(Arrays.asList("ListHomeWorkActivity", "DetailCourseActivity", "ClassSpaceActivity", "ListClassUsageActivity"),
				names(tap(classTab, R.id.homework_layout, R.id.teach_plan_layout, R.id.class_space_layout, R.id.student_file_layout)));
		// The header's right button opens the publish menu.
		classTab.findViewById(R.id.public_head_in).performClick();
		assertEquals("ActivityTeaMeSubmenuActivity", names(next()).get(0));

		int[] items = {R.id.layout_mana_announce, R.id.layout_menu_mission, R.id.layout_teach_plan, R.id.layout_class_space,
				R.id.layout_baby_album, R.id.layout_baby_work, R.id.layout_baby_comments};
		List<Intent> composers = new ArrayList<>();
		for (int item : items) {
			// Builds a new menu for each item, because tapping an item finishes the menu.
			Activity menu = Robolectric.buildActivity(ActivityTeaMeSubmenuActivity.class).setup().get();
			composers.addAll(tap(menu, item));
			assertTrue(menu.isFinishing());
		}
		assertEquals(Arrays.asList("NewAnnounceActivity", "NewHomeWorkActivity", "NewCourseActivity", "RecordActivity",
				"OutRecordActivity", "NewBabyWorksActivity", "NewPointActivity"), names(composers));
		// Index 3 is RecordActivity; it is bound to the teacher's current class, with business
		// type 7 and role 2.
		Intent record = composers.get(3);
		assertEquals(UserDataManager.getInstance().getClassiterm().class_id, record.getLongExtra("businessid", 0));
		assertEquals(7, record.getIntExtra("businesstype", 0));
		assertEquals(2, record.getIntExtra("role", 0));
		// The works composer at index 5 is marked as opened from the teacher's me menu.
		assertTrue(composers.get(5).getBooleanExtra("isFromTeacherMe", false));
	}

	@Test
	public void parentTabsAndPublishMenu() throws Exception {
		MainActivity main = Session.main("13900000001", "parent2024").get();
		assertEquals(Arrays.asList("ListCardActivity", "ListSingleStudentInoutActivity", "ListGrowupRecordActivity",
				"ListStudentCommentsActivity", "TongLianUserInstructionsActivity", "NewJDIntrodutionActivity"), names(tapGrid(main)));

		MainActivity school = tab(main, 0);
		// Waits up to about five seconds for the slideshow to become visible before checking it.
		Session.await(() -> school.findViewById(R.id.slideshowView).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, school.findViewById(R.id.slideshowView).getVisibility());
		assertEquals(Arrays.asList("ListSchoolNewsActivity", "ActivityViewWebActivity", "ListBabyWorksActivity", "DetailCookActivity"),
				names(tap(school, R.id.school_news_layout, R.id.school_teachers_layout, R.id.school_pic_layout, R.id.school_cook_layout)));

		MainActivity space = tab(main, 1);
		assertEquals("陈小明", ((TextView) space.findViewById(R.id.baby_name)).getText().toString());
		assertEquals(Arrays.asList("ListAnnounceActivity", "ListHomeWorkActivity", "ClassSpaceActivity", "NewTeacherPoint",
				"ListManagerMailActivity"), names(tap(space, R.id.stu_announce_layout, R.id.stu_homework_layout,
				R.id.stu_space_layout, R.id.stu_pointtea_layout, R.id.stu_mail_layout)));
		space.findViewById(R.id.public_head_in).performClick();
		assertEquals("ActivityStuMeSubmenuActivity", names(next()).get(0));

		int[] items = {R.id.layout_baby_absence, R.id.layout_tea_comments, R.id.layout_mana_mailbox, R.id.layout_baby_comments};
		List<Intent> composers = new ArrayList<>();
		for (int item : items) {
			composers.addAll(tap(Robolectric.buildActivity(ActivityStuMeSubmenuActivity.class).setup().get(), item));
		}
		// The fourth composer depends on AppRightUtil.isVip(), so the expected name follows the
		// same check.
		assertEquals(Arrays.asList("NewAbsenceActivity", "NewTeacherPoint", "NewManagerFeed",
				AppRightUtil.isVip() ? "NewPointActivity" : "ActivityPubConfirmActivity"), names(composers));
		// The absence composer gets role 3.
		assertEquals(3, composers.get(0).getIntExtra("role", 0));

		assertEquals(Arrays.asList("ListParadiseResActivity", "TeacherCommunityActivity", "ListPersonalShowActivity"),
				names(tap(tab(main, 3), R.id.babysong, R.id.babyCare, R.id.mybabyshow)));
		assertEquals(Arrays.asList("ActivityViewWebActivity", "ActivitySettingLastExitActivity"),
				names(tap(tab(main, 4), R.id.help_layout, R.id.public_head_in)));
	}

	/** A new MainActivity of the same login, opened on the given tab. */
	private static MainActivity tab(MainActivity main, int index) throws InterruptedException {
		// Copying the login's Intent keeps its extras, and selTabIndex picks the tab the shell
		// opens on.
		Intent intent = new Intent(main.getIntent()).putExtra("selTabIndex", index);
		MainActivity shell = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Drains what the new shell starts, so those starts are not counted as a tap's result.
		next();
		return shell;
	}

	/** Taps every button of the nine-button grid shown and returns what each opened. */
	private static List<Intent> tapGrid(Activity screen) {
		RecyclerView grid = (RecyclerView) screen.findViewById(R.id.nine_btn_grid);
		// Measuring and laying out the grid at 1080 by 1920 makes the RecyclerView bind its items;
		// findViewHolderForAdapterPosition below returns null for a position that was not laid
		// out.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		List<Intent> opened = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			View button = grid.findViewHolderForAdapterPosition(i).itemView;
			// Every button must have a label; a button may open several screens or none, and
			// opened collects them all in order.
			assertTrue(((TextView) button.findViewById(R.id.nineBtn_text)).getText().length() > 0);
			button.performClick();
			opened.addAll(next());
		}
		return opened;
	}

	private static List<Intent> tap(Activity screen, int... ids) {
		List<Intent> opened = new ArrayList<>();
		for (int id : ids) {
			screen.findViewById(id).performClick();
			opened.addAll(next());
		}
		return opened;
	}

	/** The screens started since the last call. */
	private static List<Intent> next() {
		List<Intent> started = new ArrayList<>();
		// getNextStartedActivity returns and removes the most recent start, so inserting each at
		// index 0 rebuilds start order; the loop also empties the list before the next call.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			started.add(0, i);
		}
		return started;
	}

	private static List<String> names(List<Intent> intents) {
		List<String> names = new ArrayList<>();
		for (Intent intent : intents) {
			String name = intent.getComponent().getClassName();
			// Keeps the part after the last dot; a name without a dot gives lastIndexOf of -1 and
			// is kept whole.
			names.add(name.substring(name.lastIndexOf('.') + 1));
		}
		return names;
	}
}
