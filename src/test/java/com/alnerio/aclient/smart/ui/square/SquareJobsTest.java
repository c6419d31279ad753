/*
 * Tests the square classifieds module, a TabActivity whose radio buttons open the home, categories
 * and personal tabs. Before each test, openHome clears Square_Data, opens the module and waits
 * until the house button is enabled and the gallery has two adverts. Tests then go from the home
 * tab through category lists, paged listings, filters and details. They also cover login,
 * register, my posts and logout, which type the verification code the stub server last issued,
 * taken from SquareAnswers.
 */
package com.alnerio.aclient.smart.ui.square;

import static com.alnerio.aclient.smart.AppHost.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Looper;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.ui.util.Square_Data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SquareAnswers;

/** Square classifieds jobs, from the home grid through the real screens and the stub server. */
@RunWith(AppTestRunner.class)
public class SquareJobsTest {

	/**
	 * The module's tab host and home tab, assigned again by openHome for each test.
	 */
	private TabActivity tabs;
	private Square_HomeActivity home;

	/** Each test starts at the module's home tab; the categories an earlier test's screens read go first (with those screens on a device). */
	@Before
	public void openHome() throws Exception {
		// destory_Data is called on the application-wide instance, so categories read by an
		// earlier test are not reused.
		Square_Data.getInstance(RuntimeEnvironment.getApplication()).destory_Data();
		tabs = AppHost.openModule(AppHost.home("320500"), "square");
		// next is given the tab's radio button id and the expected class, and returns that tab's
		// activity.
		home = next(tabs, R.id.radio_button0, Square_HomeActivity.class);
		Button house = home.findViewById(R.id.house_bar).findViewById(R.id.image_1);
		Gallery adverts = home.findViewById(R.id.gallery);
		AppHost.waitFor("categories and adverts", () -> house.isEnabled() && adverts.getAdapter().getCount() == 2);
	}

	/**
	 * Waits until the list holds exactly rows data rows, not counting footers such as the paging
	 * row, and returns it.
	 */
	private static ListView loaded(Activity list, int rows) throws Exception {
		ListView lv = list.findViewById(R.id.simple_list);
		AppHost.waitFor(rows + " rows", () -> lv.getAdapter().getCount() - lv.getFooterViewsCount() == rows);
		return lv;
	}

	@Test
	public void advertsAndCategoryButtons() throws Exception {
		Gallery gallery = home.findViewById(R.id.gallery);
		// The second advert starts nothing, while the first opens WebActivity on its page.
		shadowOf(gallery).performItemClick(1);
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(gallery).performItemClick(0);
		WebActivity web = next(home, 0, WebActivity.class);
		assertEquals("http://adverts.example/WirelessSZ/living/ad1.html", shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
		// Each category bar has an image_1 button; the job bar's opens a sub-category screen
		// titled 求职招聘 with two entries.
		home.findViewById(R.id.job_bar).findViewById(R.id.image_1).performClick();
		Square_Home_Sort_Activity jobs = next(home, 0, Square_Home_Sort_Activity.class);
		assertEquals("求职招聘", ((TextView) jobs.findViewById(R.id.head_text)).getText());
		assertEquals(2, ((ListView) jobs.findViewById(R.id.simple_list)).getAdapter().getCount());
	}

	@Test
	public void advertsWithoutPicturesKeepThePlaceholder() throws Exception {
		// The shared advert answer is replaced by one advert whose image_url points to gone.png,
		// and restored in finally so that later tests get the usual adverts.
		String kept = SquareAnswers.adverts;
		// (?s) lets the dot match line breaks, and the greedy .* runs from the first <advert> to
		// the last </advert>, so every advert is replaced by this single one.
		SquareAnswers.adverts = kept.replaceFirst("(?s)<advert>.*</advert>", "<advert><id>9</id><image_url>http://classifieds.example/upload/gone.png</image_url></advert>");
		try {
			Square_HomeActivity again = next(tabs, R.id.radio_button0, Square_HomeActivity.class);
			// The condition clicks search and passes once that starts an activity; after that the
			// gallery has exactly one child.
			AppHost.waitFor("the adverts read", () -> again.findViewById(R.id.search_button).performClick()
					&& shadowOf(again).getNextStartedActivity() != null);
			assertEquals(1, ((Gallery) again.findViewById(R.id.gallery)).getChildCount());
		} finally {
			SquareAnswers.adverts = kept;
		}
	}

	@Test
	public void titleSearch() throws Exception {
		((EditText) home.findViewById(R.id.search_input)).setText("笔记本");
		home.findViewById(R.id.search_button).performClick();
		Square_Home_Sort_List_Activity list = next(home, 0, Square_Home_Sort_List_Activity.class);
		// The title search 笔记本 yields one row.
		ListView lv = loaded(list, 1);
		assertEquals("出售 九成新ThinkPad笔记本", ((TextView) lv.getChildAt(0).findViewById(R.id.inf_title)).getText().toString());
	}

	@Test
	public void categoriesTab() throws Exception {
		Square_SortActivity sort = next(tabs, R.id.radio_button1, Square_SortActivity.class);
		View top = sort.findViewById(R.id.square_sort_zer_home), sub = sort.findViewById(R.id.square_sort_one_home);
		ListView cats = top.findViewById(R.id.simple_list);
		// The categories tab lists five top categories. Item 3 hides the top list and shows four
		// sub-categories, and left_button brings the top list back.
		assertEquals(5, cats.getAdapter().getCount());
		shadowOf(cats).performItemClick(3);
		assertEquals(View.GONE, top.getVisibility());
		ListView subs = sub.findViewById(R.id.simple_list);
		assertEquals(4, subs.getAdapter().getCount());
		sub.findViewById(R.id.left_button).performClick();
		assertEquals(View.VISIBLE, top.getVisibility());
		shadowOf(cats).performItemClick(3);
		// Sub-category 3 of category 3 opens a listing titled 商铺 with two rows.
		shadowOf(subs).performItemClick(3);
		Square_Home_Sort_List_Activity list = next(sort, 0, Square_Home_Sort_List_Activity.class);
		assertEquals("商铺", ((TextView) list.findViewById(R.id.head_text)).getText());
		loaded(list, 2);
	}

	@Test
	public void listingsPagedAndRead() throws Exception {
		home.findViewById(R.id.house_bar).findViewById(R.id.image_1).performClick();
		Square_Home_Sort_Activity house = next(home, 0, Square_Home_Sort_Activity.class);
		ListView subs = house.findViewById(R.id.simple_list);
		// Sub-category 1 has no listings and shows show_no_date. Sub-category 0 has 20 rows plus
		// one footer.
		shadowOf(subs).performItemClick(1);
		Square_Home_Sort_List_Activity empty = next(house, 0, Square_Home_Sort_List_Activity.class);
		AppHost.waitFor("no data", () -> empty.findViewById(R.id.show_no_date).isShown());
		shadowOf(subs).performItemClick(0);
		Square_Home_Sort_List_Activity list = next(house, 0, Square_Home_Sort_List_Activity.class);
		ListView lv = loaded(list, 20);
		assertEquals(1, lv.getFooterViewsCount());
		// Position 20 is the footer after 20 rows, and clicking it loads the next page. With 21
		// rows the footer is removed, so no further page is offered.
		shadowOf(lv).performItemClick(20);
		loaded(list, 21);
		assertEquals(0, lv.getFooterViewsCount());
		shadowOf(lv).performItemClick(0);
		// The first row's picture view is INVISIBLE, and its click opens the detail with id s01.
		assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.inf_image).getVisibility());
		assertEquals("s01", next(list, 0, Square_Home_Sort_Inf_Activity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void filters() throws Exception {
		home.findViewById(R.id.house_bar).findViewById(R.id.image_1).performClick();
		Square_Home_Sort_Activity house = next(home, 0, Square_Home_Sort_Activity.class);
		shadowOf((ListView) house.findViewById(R.id.simple_list)).performItemClick(0);
		Square_Home_Sort_List_Activity list = next(house, 0, Square_Home_Sort_List_Activity.class);
		// right_button on this listing opens Sort_SiftActivity with four filter rows, and row 0
		// opens the place list.
		list.findViewById(R.id.right_button).performClick();
		Sort_SiftActivity sift = next(list, 0, Sort_SiftActivity.class);
		ListView rows = sift.findViewById(R.id.simple_list);
		assertEquals(4, rows.getAdapter().getCount());
		shadowOf(rows).performItemClick(0);
		Sort_Sift_AddressActivity places = next(sift, 0, Sort_Sift_AddressActivity.class);
		shadowOf((ListView) places.findViewById(R.id.simple_list)).performItemClick(3);
		// The place screen's result intent is handed to the filter screen with receiveResult and
		// request code 0, after which row 0 shows 吴中区.
		shadowOf(sift).receiveResult(places.getIntent(), 0, shadowOf(places).getResultIntent());
		AppHost.waitFor("the place", () -> "吴中区".equals(((TextView) rows.getChildAt(0).findViewById(R.id.right_msg)).getText().toString()));
		sift.findViewById(R.id.submit_bt).performClick();
		Square_Home_Sort_List_Activity result = next(sift, 0, Square_Home_Sort_List_Activity.class);
		// The filtered listing has five rows.
		loaded(result, 5);
		// a sub-category without the filter screen: the place dialog
		shadowOf((ListView) house.findViewById(R.id.simple_list)).performItemClick(3);
		Square_Home_Sort_List_Activity shops = next(house, 0, Square_Home_Sort_List_Activity.class);
		shops.findViewById(R.id.right_button).performClick();
		// For sub-category 3 the right button shows an AlertDialog list instead. Item 6 followed
		// by the positive button leads to a new listing with one row.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog click before the next activity
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		loaded(next(shops, 0, Square_Home_Sort_List_Activity.class), 1);
	}

	@Test
	public void detailDialAndPictures() throws Exception {
		home.findViewById(R.id.house_bar).findViewById(R.id.image_1).performClick();
		Square_Home_Sort_Activity house = next(home, 0, Square_Home_Sort_Activity.class);
		shadowOf((ListView) house.findViewById(R.id.simple_list)).performItemClick(0);
		Square_Home_Sort_List_Activity list = next(house, 0, Square_Home_Sort_List_Activity.class);
		shadowOf(loaded(list, 20)).performItemClick(0);
		Square_Home_Sort_Inf_Activity detail = next(list, 0, Square_Home_Sort_Inf_Activity.class);
		// The detail counts as ready once three_top_pic has a click listener.
		AppHost.waitFor("the picture", () -> detail.findViewById(R.id.three_top_pic).hasOnClickListeners());
		LinearLayout rows = detail.findViewById(R.id.content_container);
		assertEquals("虎丘区人民路1号", ((TextView) rows.getChildAt(2).findViewById(R.id.right_text)).getText());
		// Rows 7 and 8 of content_container are the phone and mobile rows. The phone row hides its
		// email button, the phone button dials with tel:, and the mobile's email button texts with
		// smsto:.
		View phone = rows.getChildAt(7), mobile = rows.getChildAt(8);
		assertEquals(View.INVISIBLE, phone.findViewById(R.id.email).getVisibility());
		phone.findViewById(R.id.phone).performClick();
		assertEquals("tel:0512-65120001", shadowOf(detail).getNextStartedActivity().getDataString());
		mobile.findViewById(R.id.email).performClick();
		assertEquals("smsto:13900000001", shadowOf(detail).getNextStartedActivity().getDataString());
		// The top picture opens a gallery with one picture, where the phone button dials the
		// mobile number; left_button returns to the rows.
		detail.findViewById(R.id.three_top_pic).performClick();
		Gallery pictures = detail.findViewById(R.id.gallery);
		assertEquals(1, pictures.getAdapter().getCount());
		detail.findViewById(R.id.phone).performClick();
		assertEquals("tel:13900000001", shadowOf(detail).getNextStartedActivity().getDataString());
		detail.findViewById(R.id.left_button).performClick();
		assertTrue(rows.isShown());
	}

	/** Waits for the form's code picture (another than `seen`), then types the values into its fields; null: the picture's code. */
	private static void fill(View form, Drawable seen, int[] fields, String... values) throws Exception {
		// The comparison is by identity, so a null seen passes once any picture is set, while
		// after a refresh only a new drawable passes.
		ImageView picture = form.findViewById(R.id.valite_image);
		AppHost.waitFor("the code picture", () -> picture.getDrawable() != seen);
		// Fields and values are paired by index, so values needs at least fields.length entries; a
		// null value becomes SquareAnswers.lastCode.
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i]).findViewById(R.id.input_text)).setText(values[i] == null ? SquareAnswers.lastCode : values[i]);
	}

	/**
	 * Field ids of the login form, in the order fill takes its values.
	 */
	private static final int[] LOGIN = { R.id.user_name, R.id.password, R.id.verif };

	/**
	 * Logs in as tester with the current code and waits for the personal page.
	 */
	private Square_PeopleInfoActivity loggedIn() throws Exception {
		Square_PeopleInfoActivity people = next(tabs, R.id.radio_button2, Square_PeopleInfoActivity.class);
		View form = people.findViewById(R.id.login);
		fill(form, null, LOGIN, "tester", "123456", null);
		form.findViewById(R.id.login_bt).performClick();
		AppHost.waitFor("my info", people.findViewById(R.id.square_three_home)::isShown);
		return people;
	}

	@Test
	public void login() throws Exception {
		Square_PeopleInfoActivity people = next(tabs, R.id.radio_button2, Square_PeopleInfoActivity.class);
		View form = people.findViewById(R.id.login);
		// An empty code gives 请先输入用户登录信息, and the code 0000 gives 验证码错误.
		fill(form, null, LOGIN, "tester", "123456", "");
		form.findViewById(R.id.login_bt).performClick();
		AppHost.waitFor("an empty field", () -> "请先输入用户登录信息".equals(ShadowToast.getTextOfLatestToast()));
		fill(form, null, LOGIN, "tester", "123456", "0000");
		form.findViewById(R.id.login_bt).performClick();
		AppHost.waitFor("a wrong code", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		ImageView picture = form.findViewById(R.id.valite_image);
		Drawable seen = picture.getDrawable();
		// Clicking the picture asks for a new code; fill waits for a drawable other than seen, so
		// lastCode belongs to the new picture.
		picture.performClick();
		fill(form, seen, LOGIN, "tester", "123456", null);
		form.findViewById(R.id.login_bt).performClick();
		View mine = people.findViewById(R.id.square_three_home);
		AppHost.waitFor("my info", mine::isShown);
		// The second entry of define_list counts one post, the same post myPosts opens.
		assertEquals("1 条", ((TextView) ((LinearLayout) mine.findViewById(R.id.define_list)).getChildAt(1)
				.findViewById(R.id.count_message)).getText());
	}

	@Test
	public void register() throws Exception {
		Square_PeopleInfoActivity people = next(tabs, R.id.radio_button2, Square_PeopleInfoActivity.class);
		people.findViewById(R.id.login).findViewById(R.id.reg_bt).performClick();
		View form = people.findViewById(R.id.register);
		int[] fields = { R.id.user_name, R.id.password, R.id.re_password, R.id.email, R.id.verif };
		fill(form, null, fields, "tester", "secret", "secret", "", "");
		Drawable seen = ((ImageView) form.findViewById(R.id.valite_image)).getDrawable();
		// reset_bt empties the fields and loads a new code picture, and fill with no fields only
		// waits for that picture.
		form.findViewById(R.id.reset_bt).performClick();
		fill(form, seen, new int[0]);
		assertEquals("", ((EditText) form.findViewById(R.id.user_name).findViewById(R.id.input_text)).getText().toString());
		form.findViewById(R.id.reg_bt).performClick();
		AppHost.waitFor("empty fields", () -> "请先输入注册信息！".equals(ShadowToast.getTextOfLatestToast()));
		fill(form, null, fields, "tester", "secret", "secret", "me@example.com", null);
		form.findViewById(R.id.reg_bt).performClick();
		// The name tester is taken, so only the user name is changed to newuser and the other
		// fields are kept.
		AppHost.waitFor("a taken name", () -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		fill(form, null, new int[] { R.id.user_name }, "newuser");
		form.findViewById(R.id.reg_bt).performClick();
		AppHost.waitFor("registered", () -> "注册成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(people.findViewById(R.id.square_three_home).isShown());
	}

	@Test
	public void myPosts() throws Exception {
		Square_PeopleInfoActivity people = loggedIn();
		((LinearLayout) people.findViewById(R.id.define_list)).getChildAt(1).performClick();
		View posts = people.findViewById(R.id.collect);
		ListView lv = posts.findViewById(R.id.simple_list);
		AppHost.waitFor("my post", () -> posts.isShown() && lv.getCount() == 1);
		shadowOf(lv).performItemClick(0);
		assertEquals("s62", next(people, 0, Square_Home_Sort_Inf_Activity.class).getIntent().getStringExtra("id"));
		posts.findViewById(R.id.left_button).performClick();
		assertTrue(people.findViewById(R.id.square_three_home).isShown());
	}

	@Test
	public void logout() throws Exception {
		Square_PeopleInfoActivity people = loggedIn();
		// right_button asks for confirmation; the positive button logs out and the login form
		// shows again.
		people.findViewById(R.id.square_three_home).findViewById(R.id.right_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("logged out", () -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(people.findViewById(R.id.login).isShown());
	}
}
