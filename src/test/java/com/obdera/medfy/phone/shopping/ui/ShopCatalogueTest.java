package com.obdera.medfy.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.util.PurchaseDialogHelper;
import com.obdera.medfy.phone.course.entity.ExamInfo;
import com.obdera.medfy.phone.course.entity.SubjectInfo;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.course.ui.AuditionMainActivity;
import com.obdera.medfy.phone.shopping.ShopRoute;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.UnloginShoppingCart;
import com.obdera.medfy.phone.shopping.data.ShoppingDbHelper;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;

/** Choosing a major, a teaching area and a subject's course, and the logged-out cart, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopCatalogueTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void loggedOut() {
		PageExtra.setUid(""); // logged out, as the app logs out
		PageExtra.setLogin(false);
	}

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	@Test
	public void majorListComesFromTheServerAndATapOpensItsSubjects() throws Exception {
		ChooseMajorActivity screen = ShopRoute.start(intent(ChooseMajorActivity.class));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);

		list.performItemClick(null, 1, 0); // the first row after the pull-to-refresh header
		Intent next = ShopRoute.next(screen);
		assertEquals(ChooseSubjectAndCourseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(11, next.getIntExtra("Major_Id", -1));
		assertEquals("执业医师", next.getStringExtra("Major_Name"));
	}

	@Test
	public void aMajorListReplyWithAnErrorCodeKeepsTheMajorsAndSubjects() throws Exception {
		ChooseMajorActivity screen = ShopRoute.start(intent(ChooseMajorActivity.class));
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
		ShoppingDbParsableHelper db = new ShoppingDbParsableHelper(screen);
		long majors = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "major");
		long subjects = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "subject");
		db.importCatalog("{\"code\":0,\"msg\":\"busy\"}"); // a reply of the server that fails
		assertEquals(majors, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "major"));
		assertEquals(subjects, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "subject"));
	}

	@Test
	public void majorZeroPushesItsAreaListInPlaceAndBackRestoresTheTitle() throws Exception {
		// a major of id 0 (split into teaching areas) in the local major table
		ContentValues major = new ContentValues();
		major.put("major_id", 0);
		major.put("major_name", "会计从业");
		new ShoppingDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("major", null, major);
		ChooseMajorActivity screen = ShopRoute.start(intent(ChooseMajorActivity.class));
		((ListView) screen.findViewById(android.R.id.list)).performItemClick(null, 1, 0);
		StandIn.await(() -> top(screen) instanceof MajorAreaListFragment);
		ListView areas = ((MajorAreaListFragment) top(screen)).getListView();
		StandIn.await(() -> areas.getAdapter().getCount() == 3);
		assertEquals("会计从业", ((TextView) screen.findViewById(R.id.titlebarTextView)).getText().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.onBackPressed();
		StandIn.await(() -> top(screen) instanceof ShoppingMajorFragment);
		assertEquals("选课中心", ((TextView) screen.findViewById(R.id.titlebarTextView)).getText().toString());
	}

	private static Fragment top(FragmentActivity screen) {
		return screen.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void areaListsOpenTheSubjectsOfTheTappedArea() throws Exception {
		// the buy prompt of a course screen (PurchaseDialogHelper), for a user whose major is 65
		ShopRoute.logIn("fengyi");
		PageExtra.setMid("65");
		Activity course = Robolectric.buildActivity(Activity.class).setup().get();
		new PurchaseDialogHelper(course).showCourseHint(true);
		ShopRoute.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)); // 立刻购买
		MajorAreaListActivity areas = ShopRoute.start(ShopRoute.next(course));
		ListView list = (ListView) areas.findViewById(android.R.id.list);
		StandIn.await(() -> list.getAdapter().getCount() == 3);
		assertEquals("会计从业", ((TextView) areas.findViewById(R.id.titlebarTextView)).getText().toString());
		int at = position(list, "护士资格");
		list.performItemClick(list.getAdapter().getView(at, null, list), at, 0);
		Intent next = ShopRoute.next(areas);
		assertEquals(12, next.getIntExtra("Major_Id", -1));
		assertEquals("会计从业[护士资格]", next.getStringExtra("Major_Name"));
		ChooseSubjectAndCourseActivity nursing = ShopRoute.start(next);
		ExpandableListView subjects = (ExpandableListView) nursing.findViewById(R.id.exlv);
		StandIn.await(() -> subjects.getExpandableListAdapter() != null && subjects.getExpandableListAdapter().getGroupCount() == 2);
		assertEquals("基础护理", ((TextView) subjects.getExpandableListAdapter().getGroupView(0, false, null, subjects)
				.findViewById(R.id.class_name)).getText().toString());

		// 试听课程's cart once major 65 is the one shown (as its major chooser returns it)
		AuditionMainActivity audition = ShopRoute.start(intent(AuditionMainActivity.class));
		StandIn.await(() -> audition.getVisibleFragment() instanceof CourseFragment);
		audition.onClick(audition.findViewById(R.id.ll_bar_title));
		ExamInfo chosen = new ExamInfo();
		chosen.setId("65");
		chosen.setName("会计从业");
		chosen.setSubjects(new ArrayList<SubjectInfo>()); // none in the stand-in's catalogue
		shadowOf(audition).receiveResult(shadowOf(audition).getNextStartedActivity(), 1227, new Intent().putExtra("major", chosen));
		ShopRoute.tap(audition.findViewById(R.id.iv_shopping_mart));
		ChooseAreaMajorActivity chooser = ShopRoute.start(ShopRoute.next(audition));
		ListView chooserList = (ListView) chooser.findViewById(android.R.id.list);
		StandIn.await(() -> chooserList.getAdapter().getCount() == 3);
		at = position(chooserList, "执业医师");
		chooserList.performItemClick(chooserList.getAdapter().getView(at, null, chooserList), at, 0);
		assertEquals("会计从业[执业医师]", ShopRoute.next(chooser).getStringExtra("Major_Name"));
		ShopRoute.tap(chooser.findViewById(R.id.btn_about));
		assertTrue(ShopRoute.next(chooser).getComponent().getClassName().endsWith("ChatWebActivity"));
	}

	@Test
	public void loginMergesTheGuestCartIntoTheUsersAndReloadsTheSubjects() throws Exception {
		ChooseSubjectAndCourseActivity screen = ShopRoute.start(intent(ChooseSubjectAndCourseActivity.class)
				.putExtra("Major_Id", 90178).putExtra("Major_Name", "临床执业医师"));
		TextView badge = (TextView) screen.findViewById(R.id.cart_num);
		CartItem pick = new CartItem();
		pick.setCourseId("med10500000");
		new UnloginShoppingCart(screen).add(pick); // another screen's pick: "shopping_cart_change"
		StandIn.await(() -> "1".equals(badge.getText().toString()));
		Fragment before = top(screen);

		ShopRoute.logIn("lishiyi"); // the login broadcast: the user's cart, which takes in the guest's pick
		StandIn.await(() -> top(screen) != before && top(screen) != null);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void subjectScreenRecreatedCountsPicksInItsRestoredList() throws Exception {
		ChooseSubjectAndCourseActivity screen = Robolectric.buildActivity(ChooseSubjectAndCourseActivity.class,
				intent(ChooseSubjectAndCourseActivity.class).putExtra("Major_Id", 90178)).setup().recreate().get();
		CartItem pick = new CartItem();
		pick.setCourseId("med10500000");
		new UnloginShoppingCart(screen).add(pick);
		StandIn.await(() -> true);
		assertEquals("已选课程(1)", ((TextView) screen.findViewById(R.id.numTextView)).getText().toString());
	}

	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((GsonMajorAreaItem) list.getAdapter().getItem(i)).courseEduName)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void subjectsComeFromTheServerAndTheLoggedOutCartTakesAndDropsACourse() throws Exception {
		ChooseSubjectAndCourseActivity screen = ShopRoute.start(intent(ChooseSubjectAndCourseActivity.class)); // no major: 90178
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.exlv);
		StandIn.await(() -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 2);
		View row = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("医学综合+实践技能全程套餐", ((TextView) row.findViewById(R.id.class_name)).getText().toString());
		assertEquals("1980.0", ((TextView) row.findViewById(R.id.price)).getText().toString());

		UnloginShoppingCart cart = new UnloginShoppingCart(screen);
		ShopRoute.tap(row.findViewById(R.id.bug_it));
		StandIn.await(() -> true);
		assertEquals("med10500000", cart.getItems().get(0).getCourseId());
		assertEquals("1", ((TextView) screen.findViewById(R.id.cart_num)).getText().toString());
		assertEquals("已选课程(1)", ((TextView) screen.findViewById(R.id.numTextView)).getText().toString());

		ShopRoute.tap(list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.bug_it));
		StandIn.await(() -> true);
		assertTrue(cart.getItems().isEmpty());
		assertEquals("已选课程(0)", ((TextView) screen.findViewById(R.id.numTextView)).getText().toString());

		// picked again and sent: the course has notes to read, so the prompt screen shows them
		ShopRoute.tap(list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.bug_it));
		ShopRoute.tap(screen.findViewById(R.id.shoppingButton));
		Intent prompt = ShopRoute.next(screen);
		assertEquals(PromptActivty.class.getName(), prompt.getComponent().getClassName());
		assertEquals("med10500000", prompt.getStringExtra("selectCourse"));
		PromptActivty notes = ShopRoute.start(prompt);
		assertTrue(((TextView) notes.findViewById(R.id.content)).getText().toString().contains("开通后不可退换"));
		ShopRoute.tap(notes.findViewById(R.id.i_know));
		Intent order = ShopRoute.next(notes);
		assertEquals(OrderWebActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("med10500000", order.getStringExtra("selectCourse"));
	}
}
