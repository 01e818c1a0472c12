/*
 * Tests the shopping cart flows: the cart icon on the course-choice screens, the logged-in cart
 * with its voucher discount, the single-subject shop, and a guest's picks moving into the user's
 * cart at login. Screens are started from intents through ShopRoute, users log in through
 * ShopRoute.logIn, and taps use ShopRoute.tap, which zeroes the click throttles so that taps in
 * quick succession are not dropped. Login state and picked course ids live in statics (PageExtra
 * and ModelApplication.cachedStrings), which the Before method clears so every test starts as a
 * guest with no picks. Prices, course names and vouchers come from the Backend, while the local
 * cart holds course ids.
 */
package com.obdera.medfy.phone.shopping.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.Shell;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ShopRoute;
import com.obdera.medfy.phone.shopping.bean.Voucher;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.UnloginShoppingCart;

import backend.Backend;
import backend.Purchases;

/** The cart icon, the logged-in cart with its vouchers, and the single-subject shop, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@Rule
	public StandIn standIn = new StandIn();

	@Before
	public void loggedOut() {
		// Clears the static login flags and the picked-course list so state set by an earlier test
		// cannot leak in.
		PageExtra.setUid(""); // logged out, as the app logs out
		PageExtra.setLogin(false);
		ModelApplication.cachedStrings.clear();
	}

	private static Intent intent(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	@Test
	public void cartIconAsksAGuestToLogInAndOpensTheCartAfterwards() throws Exception {
		ChooseMajorActivity guest = ShopRoute.start(intent(ChooseMajorActivity.class));
		ConnectivityManager network = (ConnectivityManager) guest.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network makes the app treat the device as offline; the original info is
		// kept so it can be restored afterwards.
		shadowOf(network).setActiveNetworkInfo(null); // offline: a warning only
		ShopRoute.tap(guest.findViewById(R.id.rightButton));
		assertEquals(guest.getString(R.string.global_no_internet), ShopRoute.toast());
		// Offline, the icon shows only the no-internet toast and opens no login dialog.
		assertNull(ShadowDialog.getLatestDialog());
		shadowOf(network).setActiveNetworkInfo(online);

		ShopRoute.tap(guest.findViewById(R.id.rightButton));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Online, a guest gets a confirm dialog, and confirming starts LoginActivity.
		ShopRoute.tap(((ExitDialog) dialog).getViews().confirmButton);
		Intent login = ShopRoute.next(guest);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// CLASS_EXTRA carries the screen to open after login, here the cart screen.
		assertEquals(HasSelectedActivity.class, login.getSerializableExtra("CLASS_EXTRA"));

		ShopRoute.logIn("wuyi");
		ChooseMajorActivity user = ShopRoute.start(intent(ChooseMajorActivity.class));
		ShopRoute.tap(user.findViewById(R.id.rightButton));
		// Once logged in, the icon opens the cart screen directly with no dialog.
		assertEquals(HasSelectedActivity.class.getName(), ShopRoute.next(user).getComponent().getClassName());
	}

	/**
	 * Builds a cart item holding only a course id; the cart screen fills in its name and price
	 * from the Backend.
	 */
	private static CartItem course(String id) {
		CartItem item = new CartItem();
		item.setCourseId(id);
		return item;
	}

	@Test
	public void cartShowsServerPricesLessVouchersRemovesACourseAndGoesToPay() throws Exception {
		String uid = ShopRoute.logIn("zhengshi");
		LoginShoppingCart cart = new LoginShoppingCart(RuntimeEnvironment.getApplication(), uid);
		// The two courses go straight into the logged-in cart before any screen opens.
		cart.add(course("med11010000"));
		cart.add(course("med12020000"));
		ChooseMajorActivity shop = ShopRoute.start(intent(ChooseMajorActivity.class));
		ShopRoute.tap(shop.findViewById(R.id.rightButton)); // the cart icon
		HasSelectedActivity screen = ShopRoute.start(ShopRoute.next(shop));
		ListView list = (ListView) screen.findViewById(R.id.class_list);
		// The total is the first child of the suggested bar.
		TextView total = (TextView) ((ViewGroup) screen.findViewById(R.id.suggested)).getChildAt(0);
		// 680 + 360, less both vouchers the total reaches (50 and 150)
		StandIn.await(() -> total.getText().toString().contains("共计：840.00元"));
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("内科学精讲", ((TextView) row.findViewById(R.id.class_name)).getText().toString()); // no remark in the catalogue
		assertEquals("执业医师——内科学精讲", ((TextView) row.findViewById(R.id.major_topic_name)).getText().toString());
		// The voucher shown is the larger one, which takes 150 off once the total reaches 1000.
		assertEquals("满1000减150", ((TextView) screen.findViewById(R.id.tv_voucher)).getText().toString());
		ShopRoute.tap(screen.findViewById(R.id.widgetVoucher)); // a first tap unticks the voucher
		// Unticked, the 150 voucher no longer applies, leaving 1040 less 50, which is 990.00.
		assertTrue(total.getText().toString().contains("共计：990.00元"));

		// A long press on row 0, the 680 course, asks for removal; confirming deletes it from the
		// local cart and from the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShopRoute.tap(((ExitDialog) ShadowDialog.getLatestDialog()).getViews().confirmButton);
		// Waits for both the stored cart and the adapter to drop to one item.
		StandIn.await(() -> cart.getItems().size() == 1 && list.getAdapter().getCount() == 1);

		// bar_right goes on to pay, opening PromptActivty with the remaining course id and the
		// voucher list in the cartData bundle.
		ShopRoute.tap(screen.findViewById(R.id.bar_right));
		Intent prompt = ShopRoute.next(screen);
		assertEquals(PromptActivty.class.getName(), prompt.getComponent().getClassName());
		assertEquals("med12020000", prompt.getStringExtra("selectCourse"));
		@SuppressWarnings("unchecked")
		ArrayList<Voucher> vouchers = (ArrayList<Voucher>) prompt.getBundleExtra("cartData").getSerializable("voucherData");
		assertEquals(1, vouchers.size()); // 360 reaches only the 300 voucher now
	}

	@Test
	public void singleSubjectShopLoadsAGroupsCoursesAndSendsThePick() throws Exception {
		ShopRoute.logIn("wangjiu");
		// Opens tab 0 of the main screen and clicks the category, which starts ShoppingActivity.
		Activity classroom = Shell.tab(Robolectric.buildActivity(TabMainActivity.class).setup().get(), 0);
		Shell.click(classroom, "选课中心"); // CourseFirstFragment's category
		ShoppingActivity shop = ShopRoute.start(ShopRoute.next(classroom));
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.shoppingListView);
		// Three groups load from the Backend; the two prices are checked as written, 1980 without
		// decimals and 480.00 with two.
		StandIn.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("1980", ((TextView) list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.price)).getText().toString());
		assertEquals("480.00", ((TextView) list.getExpandableListAdapter().getGroupView(1, false, null, list).findViewById(R.id.price)).getText().toString());

		// Tapping a group view expands it.
		ShopRoute.tap(list.getExpandableListAdapter().getGroupView(1, false, null, list));
		StandIn.await(() -> list.isGroupExpanded(1));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(1)); // the select-all row and two courses
		// Child 0 is the select-all row, so child 2 is the second course.
		View child = list.getExpandableListAdapter().getChildView(1, 2, false, null, list);
		assertEquals("医学综合 冲刺串讲班", ((TextView) child.findViewById(R.id.tv_single_name)).getText().toString());
		ShopRoute.tap(child.findViewById(R.id.ll_single_class));
		// Picking a course adds its id to the static pick list, and the counter reads one.
		assertEquals("[med10510002]", ModelApplication.cachedStrings.toString());
		assertEquals("已选课程(1)", ((TextView) shop.findViewById(R.id.numTextView)).getText().toString());

		ShopRoute.tap(shop.findViewById(R.id.shoppingButton));
		Intent order = ShopRoute.next(shop);
		assertEquals(OrderWebActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("med10510002", order.getStringExtra("selectCourse"));
		// The order screen is the only one started; nothing else follows in the shop's queue.
		assertTrue(shadowOf(shop).getNextStartedActivity() == null);
	}

	@Test
	public void singleSubjectShopSaysSoWhenItsListCannotBeHad() throws Exception {
		// With the Backend stopped, the list request fails and the shop shows a failure toast.
		Backend.stop(); // the server is out of reach
		ShopRoute.start(intent(ShoppingActivity.class));
		StandIn.await(() -> "数据获取失败".equals(ShopRoute.toast()));
	}

	@Test
	public void aGuestsCoursesJoinTheUsersCartAtLogin() throws Exception {
		ChooseSubjectAndCourseActivity guest = ShopRoute.start(intent(ChooseSubjectAndCourseActivity.class));
		ExpandableListView subjects = (ExpandableListView) guest.findViewById(R.id.exlv);
		// Two subject groups load for a guest; tapping each group's bug_it view puts it in the
		// guest's local cart.
		StandIn.await(() -> subjects.getExpandableListAdapter() != null && subjects.getExpandableListAdapter().getGroupCount() == 2);
		for (int group = 0; group < 2; group++) {
			ShopRoute.tap(subjects.getExpandableListAdapter().getGroupView(group, false, null, subjects).findViewById(R.id.bug_it));
		}
		ShopRoute.tap(guest.findViewById(R.id.rightButton)); // the cart icon asks the guest to log in
		ShopRoute.tap(((ExitDialog) ShadowDialog.getLatestDialog()).getViews().confirmButton);
		assertEquals(HasSelectedActivity.class, ShopRoute.next(guest).getSerializableExtra("CLASS_EXTRA"));

		ShopRoute.logIn("sunyi");
		HasSelectedActivity screen = ShopRoute.start(intent(HasSelectedActivity.class)); // as the login opens it
		ListView list = (ListView) screen.findViewById(R.id.class_list);
		// Both guest picks show as rows of the user's cart after login.
		StandIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("医学综合+实践技能全程套餐—(不支持学习卡支付)", ((TextView) row.findViewById(R.id.class_name)).getText().toString());
		assertEquals("临床执业医师——医学综合+实践技能全程套餐", ((TextView) row.findViewById(R.id.major_topic_name)).getText().toString());
		// The guest cart is emptied once its items have moved.
		assertTrue(new UnloginShoppingCart(screen).getItems().isEmpty());
	}

	@Test
	public void payingStopsForAnEmptyPickAndForACourseAlreadyBought() throws Exception {
		String uid = ShopRoute.logIn("chenshi");
		ShoppingActivity shop = ShopRoute.start(intent(ShoppingActivity.class));
		ShopRoute.tap(shop.findViewById(R.id.shoppingButton)); // nothing picked
		assertEquals(shop.getString(R.string.buy_no_course), ShopRoute.toast());

		Purchases.buy(uid, "1101"); // as only a test may
		// The bought course is also put in the cart, so the cart screen flags it on opening with
		// an already-bought toast.
		new LoginShoppingCart(shop, uid).add(course("med11010000"));
		HasSelectedActivity cart = ShopRoute.start(intent(HasSelectedActivity.class));
		StandIn.await(() -> "已购买：内科学精讲".equals(ShopRoute.toast()));
		// Resets toasts so the toast checked after the pay tap is a new one.
		ShadowToast.reset();
		ShopRoute.tap(cart.findViewById(R.id.bar_right));
		assertEquals("已购买：内科学精讲", ShopRoute.toast());
		StandIn.settle();
		// After settling, no screen has been started, so paying stops at the toast.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
