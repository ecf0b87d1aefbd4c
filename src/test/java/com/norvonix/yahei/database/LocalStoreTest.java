package com.norvonix.yahei.database;

import android.app.Application;
import android.content.ContentValues;

import com.norvonix.yahei.BbcApplication;
import com.norvonix.yahei.model.AbsenceItem;
import com.norvonix.yahei.model.DynamicItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The local store the feed screens page through: notices saved from a server reply, read back a
 * page at a time going back from an id; a leave request confirmed in place; the newest id per kind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {
	private DataBaseHelper db;

	@Before
	public void setUp() {
		BbcApplication.context = RuntimeEnvironment.getApplication();
		db = DataBaseHelper.getInstance(BbcApplication.context);
	}

	private DynamicItem notice(long id) {
		DynamicItem d = new DynamicItem();
		d.message_id = id;
		d.title = "notice " + id;
		d.content = "text " + id;
		d.publish_time = "2026-12-" + (10 + id);
		d.publisher_id = 7;
		return d;
	}

	@Test
	public void noticesPageBackFromTheNewestId() {
		NoticeBase notices = new NoticeBase();
		for (long id = 1; id <= 14; id++) {
			notices.save(notice(id));
		}
		notices.save(notice(14)); // the same notice again from a later reply

		Long newest = db.getMaxid("id", "table_notice", null, null);
		assertEquals(14L, newest.longValue());
		assertEquals(14, db.getInitStateCount("table_notice"));

		List<DynamicItem> first = notices.getLocalLimitData(newest);
		assertEquals(10, first.size());
		assertEquals(14, first.get(0).message_id);
		assertEquals("notice 14", first.get(0).title);
		assertEquals(5, first.get(9).message_id);

		// the next page starts from the oldest shown, which comes again and is dropped by the list
		List<DynamicItem> next = notices.getLocalLimitData(5L);
		assertEquals(5, next.size());
		assertEquals(5, next.get(0).message_id);
		assertEquals(1, next.get(4).message_id);
	}

	@Test
	public void confirmedAbsenceIsStoredConfirmed() {
		AbsenceBase absences = new AbsenceBase();
		AbsenceItem item = new AbsenceItem();
		item.message_id = 31L;
		item.studentName = "Mia";
		item.reason = "fever";
		item.state = 0;
		absences.saveDynamic(item);
		assertEquals(1, db.getInitStateCount("table_absence"));

		// as ListAbsenceActivity does once the server took the confirmation
		ContentValues cont = new ContentValues();
		cont.put("state", 1);
		cont.put("teachername", "Ms Li");
		db.update("table_absence", cont, new String[] { "id" }, new String[] { "31" });

		AbsenceItem stored = absences.find(31L);
		assertEquals(1, stored.state);
		assertEquals("Ms Li", stored.teachername);
		assertEquals("fever", stored.reason);
		assertEquals(0, db.getInitStateCount("table_absence"));
		assertNull(absences.find(32L));
	}

	@Test
	public void newestIdIsKeptPerKind() {
		assertEquals(0L, db.getMaxid("id", "table_albumn", "business_type", "2").longValue());

		AlbumnBase albums = new AlbumnBase();
		long[][] rows = { { 3, 2, 50 }, { 9, 3, 50 }, { 12, 3, 51 }, { 4, 2, 50 } }; // id, business_type, ref_id
		for (long[] r : rows) {
			DynamicItem d = notice(r[0]);
			d.business_type = (int) r[1];
			d.referenceid = r[2];
			albums.save(d);
		}
		assertEquals(4L, db.getMaxid("id", "table_albumn", "business_type", "2").longValue());
		assertEquals(9L, db.getMaxidByParameters("id", "table_albumn", new String[] { "ref_id", "business_type" },
				new String[] { "50", "3" }).longValue());
		assertEquals(12L, db.getMaxid("id", "table_albumn", null, null).longValue());

		// the class-space page of class 50 holds its own albums only
		List<DynamicItem> page = albums.getLocalLimitData(4L, 50L, 2);
		assertEquals(2, page.size());
		assertEquals(4, page.get(0).message_id);
	}
}
