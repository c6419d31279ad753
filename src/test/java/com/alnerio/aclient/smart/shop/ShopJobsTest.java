/*
 * Drives the shop module end to end under Robolectric. Each test opens the module from the Suzhou
 * home grid against the stub server and clicks through its screens. It then checks what those
 * screens show, the toasts they raise and what the stub's ShopAnswers recorded. The helpers repeat
 * one pattern: act on a view, then AppHost.waitFor a condition, because lists and pages fill in
 * after the click rather than during it. next(activity) picks up the activity that activity just
 * started. Tests begin logged out and call logIn wherever a screen demands an account.
 */
package com.alnerio.aclient.smart.shop;

import static com.alnerio.aclient.smart.AppHost.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AccountAnswers;
import stubserver.ShopAnswers;

/** Shop navigation jobs, each started from the home grid against the stub server. */
@RunWith(AppTestRunner.class)
public class ShopJobsTest {

	/** The module opened from the home grid of Suzhou, its navigation grid loaded; nobody logged in. */
	private static BusinessShopMainActivity shops() throws Exception {
		AppHost.start();
		AccountAnswers.sessions.clear();
		AuthenticationUtil.setAccountData(null);
		BusinessShopMainActivity main = AppHost.openModule(AppHost.home("320500"), "shopnavigate");
		GridView grid = main.findViewById(R.id.gridview);
		// tap looks keys up in this adapter, so the grid must hold its six navigation entries
		// before any test taps one.
		AppHost.waitFor("the shop grid", () -> grid.getAdapter().getCount() == 6);
		return main;
	}

	/**
	 * Clicks each grid item whose key matches. A key absent from the grid clicks nothing and
	 * raises no error, so a wrong key only shows up later as a wait that never passes.
	 */
	private static void tap(BusinessShopMainActivity main, String key) {
		GridView grid = main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((BusinessNavigate) grid.getAdapter().getItem(i)).getKey().equals(key))
				shadowOf(grid).performItemClick(i);
	}


	/**
	 * Waits until the latest toast has exactly this text, then resets the shadow so a later call
	 * for the same text cannot match this old toast.
	 */
	private static void toast(String text) throws Exception {
		AppHost.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** The shops a list shows, by name (footer rows left out). */
	private static String names(AdapterView<?> list) {
		// Names are joined with bare commas, and the expected strings in the tests compare against
		// that exact form.
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof BusinessShopInfo)
				b.append(b.length() > 0 ? "," : "").append(((BusinessShopInfo) list.getAdapter().getItem(i)).getName());
		return b.toString();
	}

	private static int count(AdapterView<?> list) {
		// Splitting an empty string would give one element, so the empty case is checked first and
		// returns 0.
		return names(list).isEmpty() ? 0 : names(list).split(",").length;
	}

	private static void locateDeviceAt(double lat, double lng) {
		// Gives the shadow LocationManager a last known network fix. Tests set it before the
		// screen that locates the device acts, e.g. before pressing flush_bt or before shops()
		// opens the module.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** Searches the main bar for the keyword and opens the first shop found. */
	private static businessshop_infActivity shopPage(BusinessShopMainActivity main, String keyword) throws Exception {
		((TextView) main.findViewById(R.id.search_input)).setText(keyword);
		main.findViewById(R.id.search_bar).findViewById(R.id.bt_search).performClick();
		BusinessShopSearchListActivity found = next(main);
		ListView list = found.findViewById(R.id.simple_list);
		AppHost.waitFor("the shops found", () -> count(list) > 0);
		// The first row found is opened, so the keyword should bring the wanted shop up first. The
		// later wait only passes when the page title equals the keyword exactly, so the keyword
		// must be a full shop name.
		shadowOf(list).performItemClick(0);
		businessshop_infActivity shop = next(found);
		AppHost.waitFor("the shop page", () -> keyword.equals(((TextView) shop.findViewById(R.id.head_text)).getText().toString()));
		return shop;
	}

	/** The shop page's row showing the text. */
	private static View row(Activity shop, String text) {
		// Only direct children of content_list_view are searched, and center_msg is matched by
		// substring, so a prefix such as "0512-" finds the phone row.
		ViewGroup rows = shop.findViewById(R.id.content_list_view);
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView t = rows.getChildAt(i).findViewById(R.id.center_msg);
			if (t != null && t.getText().toString().contains(text))
				return rows.getChildAt(i);
		}
		fail("no row " + text);
		// Never reached, because fail throws; the return only satisfies the compiler.
		return null;
	}

	/**
	 * Logs in as a user does, on the login screen the activity just started (or one opened alone when there is none),
	 * and hands its result back.
	 */
	private static void logIn(Activity from) throws Exception {
		// With no caller, an empty intent opens the login screen on its own, as the coupon test
		// needs after its own account prompt.
		Intent request = new Intent();
		if (from != null) {
			// The login must have been started for a result with a non-negative request code, so
			// its result can be handed back below.
			assertTrue("the login is started for its result", shadowOf(from).getNextStartedActivityForResult().requestCode >= 0);
			request = shadowOf(from).getNextStartedActivity();
			assertEquals(AuthenticatorActivity.class.getName(), request.getComponent().getClassName());
		}
		AuthenticatorActivity login = Robolectric.buildActivity(AuthenticatorActivity.class, request).setup().get();
		((TextView) login.findViewById(R.id.username_edit)).setText("13912345678");
		((TextView) login.findViewById(R.id.password_edit)).setText("123456");
		login.findViewById(R.id.save_button).performClick();
		// The test treats finishing as the login screen's sign of success. The number typed here
		// reappears later as userId in uploads and masked as 139****5678 in comments.
		AppHost.waitFor("the login", login::isFinishing);
		// Hands the login's result code and intent to the caller as its onActivityResult would
		// receive them. The caller can then go on, e.g. open the add form or the photo choice
		// dialog.
		if (from != null)
			shadowOf(from).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void nearbyShopsOfACategoryAroundTheDevice() throws Exception {
		BusinessShopMainActivity main = shops();
		tap(main, "nearby");
		// The dialog raised by tapping "nearby" is answered with its negative button. With no fix
		// set yet, the location text settles on the failure message.
		getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TextView where = main.findViewById(R.id.local_text);
		AppHost.waitFor("no location", () -> where.getText().toString().equals("定位失败，无法获取您的位置"));
		View bar = main.findViewById(R.id.by_neary_seach_bar);
		bar.findViewById(R.id.by_neary_seach_bt_1).performClick();
		// An empty keyword is refused with a toast before any search screen opens.
		toast("请输入搜索关键字");
		((TextView) bar.findViewById(R.id.by_neary_seach_bt_2)).setText("面馆");
		bar.findViewById(R.id.by_neary_seach_bt_1).performClick();
		// With a keyword but no location, the search screen still starts, then toasts the failure
		// and finishes itself.
		BusinessShopByNearbySearch nowhere = next(main);
		toast("定位失败，无法获取您的位置");
		assertTrue(nowhere.isFinishing());

		// Once a fix exists, flush_bt locates again; the address resolves to Suzhou and the
		// category panel fills with five entries.
		locateDeviceAt(31.30, 120.62);
		main.findViewById(R.id.flush_bt).performClick();
		AppHost.waitFor("the address", () -> where.getText().toString().contains("苏州"));
		ListView categories = main.findViewById(R.id.search_key_panel).findViewById(R.id.simple_list);
		AppHost.waitFor("the categories", () -> categories.getAdapter().getCount() == 5);
		shadowOf(categories).performItemClick(0);
		BusinessShopByNearbySearch near = next(main);
		ListView shops = near.findViewById(R.id.simple_list);
		AppHost.waitFor("the shops within 500 m", () -> count(shops) > 0);
		assertEquals("哥俩好小吃,鸡鸣汤包,得月楼,黄天源糕团店,朱鸿兴面馆,松鹤楼", names(shops));
		// The first shop is reported 64 m away. No footer means the list offers no further page.
		assertEquals("64", ((BusinessShopInfo) shops.getAdapter().getItem(0)).getDistance());
		assertEquals(0, shops.getFooterViewsCount());
		((Spinner) near.findViewById(R.id.sp_1)).setSelection(1, false);
		AppHost.waitFor("the shops within 1000 m", () -> count(shops) == 8);
	}

	@Test
	public void keywordCompletionCategoryListsAndPaging() throws Exception {
		BusinessShopMainActivity main = shops();
		// Clicking the search field first raises a dialog, which is dismissed with its negative
		// button before anything is typed.
		main.findViewById(R.id.search_input).performClick();
		assertTrue(getLatestAlertDialog().isShowing());
		getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		main.findViewById(R.id.search_bar).findViewById(R.id.bt_search).performClick();
		toast("请输入搜索关键字");
		android.widget.AutoCompleteTextView input = main.findViewById(R.id.search_input);
		input.setText("面馆");
		// Typing fills the AutoCompleteTextView's adapter with five suggestions; the wait also
		// covers the adapter still being null.
		AppHost.waitFor("the completion", () -> input.getAdapter() != null && input.getAdapter().getCount() == 5);
		main.findViewById(R.id.search_bar).findViewById(R.id.bt_search).performClick();
		BusinessShopSearchListActivity found = next(main);
		ListView list = found.findViewById(R.id.simple_list);
		AppHost.waitFor("the shops found", () -> count(list) > 0);
		assertEquals("朱鸿兴面馆,同得兴面馆,陆长兴面馆,裕兴记面馆", names(list));

		// tap("search") shows the category panel inside the main activity. Its own search button
		// with an empty field gives the same prompt.
		tap(main, "search");
		main.findViewById(R.id.search_key_panel).findViewById(R.id.bt_search).performClick();
		toast("请输入搜索关键字");
		ListView categories = main.findViewById(R.id.search_key_panel).findViewById(R.id.simple_list);
		AppHost.waitFor("the categories", () -> categories.getAdapter().getCount() == 5);
		shadowOf(categories).performItemClick(0);
		BusinessShopSubListActivity food = next(main);
		ListView shops = food.findViewById(R.id.simple_list);
		// The first page holds 20 shops plus a footer. The footer's view is at adapter position
		// 20, and clicking it loads two more shops (22 in all), after which the footer is gone.
		AppHost.waitFor("the first page", () -> count(shops) == 20);
		assertEquals("松鹤楼", names(shops).split(",")[0]);
		assertEquals(1, shops.getFooterViewsCount());
		shops.getAdapter().getView(20, null, shops).performClick();
		AppHost.waitFor("the second page", () -> count(shops) == 22);
		assertEquals(0, shops.getFooterViewsCount());
		Spinner regions = food.findViewById(R.id.sp_1), subs = food.findViewById(R.id.sp_2);
		assertEquals("工业园区", regions.getItemAtPosition(2));
		// Choosing region index 2 reloads four shops. Sub-category index 3 then narrows them to
		// the two hot pot shops.
		regions.setSelection(2, false);
		AppHost.waitFor("the park's shops", () -> count(shops) == 4);
		subs.setSelection(3, false);
		AppHost.waitFor("the park's hot pots", () -> "海底捞火锅,小龙坎火锅".equals(names(shops)));
	}

	@Test
	public void chartsByCategoryAndTheBrowsingHistory() throws Exception {
		BusinessShopMainActivity main = shops();
		tap(main, "chart");
		View panel = main.findViewById(R.id.ranking_list);
		ListView charts = panel.findViewById(R.id.list_panel).findViewById(R.id.simple_list);
		// The panel lists three food charts. Opening index 2 titles its screen with the chart name
		// after the "排行榜-" prefix.
		AppHost.waitFor("the food charts", () -> charts.getAdapter().getCount() == 3);
		assertEquals("实惠榜", ((BusinessShopChart) charts.getAdapter().getItem(2)).getChartName());
		shadowOf(charts).performItemClick(2);
		BusinessShopRankActivity cheap = next(main);
		assertEquals("排行榜-实惠榜", ((TextView) cheap.findViewById(R.id.head_text)).getText().toString());
		ListView shops = cheap.findViewById(R.id.simple_list);
		AppHost.waitFor("the cheapest shops", () -> count(shops) == 20);
		assertTrue(names(shops), names(shops).startsWith("哥俩好小吃,沙县小吃,黄天源糕团店,鸡鸣汤包"));
		// right_button opens a dialog of chart categories. Its item 3 switches the panel to two
		// leisure charts and relabels the button.
		panel.findViewById(R.id.right_button).performClick();
		AppHost.waitFor("the chart categories", () -> getLatestAlertDialog() != null && getLatestAlertDialog().isShowing());
		shadowOf(getLatestAlertDialog()).clickOnItem(3);
		AppHost.waitFor("the leisure charts", () -> charts.getAdapter().getCount() == 2);
		assertEquals("休闲娱乐", ((TextView) panel.findViewById(R.id.right_button)).getText().toString());

		shadowOf(shops).performItemClick(0);
		businessshop_infActivity shop = next(cheap);
		// Opening a shop records it in DataFactory's history. The wait checks lastElement because
		// a visit is appended at the end.
		AppHost.waitFor("the visit kept", () -> DataFactory.getInstance().getBrowse_history(shop) != null
				&& "哥俩好小吃".equals(DataFactory.getInstance().getBrowse_history(shop).lastElement().getName()));
		tap(main, "history");
		BusinessShopRankActivity history = next(main);
		ListView seen = history.findViewById(R.id.simple_list);
		AppHost.waitFor("the history", () -> count(seen) > 0);
		assertTrue(names(seen).endsWith("哥俩好小吃"));
		// The menu item with id Menu.FIRST + 1 empties the shown list at once; reopening history
		// then shows the empty-state text instead of rows.
		shadowOf(history).clickMenuItem(android.view.Menu.FIRST + 1);
		assertEquals(0, count(seen));
		tap(main, "history");
		BusinessShopRankActivity none = next(main);
		TextView empty = none.findViewById(R.id.show_no_date);
		AppHost.waitFor("no history", () -> empty.isShown() && "目前您还未浏览任何一条信息！".equals(empty.getText().toString()));
	}

	@Test
	public void theShopPageItsRowsAndItsCollection() throws Exception {
		BusinessShopMainActivity main = shops();
		businessshop_infActivity shop = shopPage(main, "得月楼");
		// The page shows one comment. Clicking its row opens a list of two comments, which the
		// back key closes before the rows are tried.
		AppHost.waitFor("the comment", () -> shop.findViewById(R.id.comment) != null);
		assertEquals("松鼠桂鱼外脆里嫩，酸甜适中，服务也很热情，下次还来。", ((TextView) shop.findViewById(R.id.comment)).getText().toString());
		((View) shop.findViewById(R.id.comment).getParent()).performClick();
		ListView comments = shop.findViewById(R.id.simple_list);
		assertEquals(2, comments.getAdapter().getCount());
		shop.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);

		// Each row starts something different: the phone row a tel: intent, the address row a map
		// activity that loads a local asset page, the bus row a dialog of routes, and the coupon
		// row PrivilegeActivity on that coupon.
		row(shop, "0512-").performClick();
		assertEquals("tel:0512-67271000", shadowOf(shop).getNextStartedActivity().getData().toString());
		row(shop, "观前街10号").performClick();
		BusinessShopMapActivity map = next(shop);
		assertEquals("file:///android_asset/show_map.html", shadowOf((android.webkit.WebView) map.findViewById(R.id.bmapView)).getLastLoadedUrl());
		row(shop, "公交车路线").performClick();
		assertTrue(shadowOf(getLatestAlertDialog()).getMessage().toString().startsWith("游1、游2"));
		row(shop, "松鼠桂鱼8折").performClick();
		PrivilegeActivity coupon = next(shop);
		TextView title = coupon.findViewById(R.id.tvtitle);
		AppHost.waitFor("the shop's coupon", () -> "得月楼松鼠桂鱼8折".equals(title.getText().toString()));
		row(shop, "好友推荐").performClick();
		assertEquals(BusinessShopImageActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		shop.findViewById(R.id.share).performClick();
		// The share button starts a chooser; the text to share sits in the Intent carried as its
		// EXTRA_INTENT.
		Intent share = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("得月楼\n电话:0512-67271000"));

		TextView collect = shop.findViewById(R.id.collect);
		// Collecting flips the button text to "取消", and uncollecting flips it back to "收藏".
		collect.performClick();
		AppHost.waitFor("collected", () -> "取消".equals(collect.getText().toString()));
		toast("收藏成功");
		tap(main, "favor");
		// The favourites panel groups kept shops by kind; here there is the single kind 本帮菜,
		// holding the one shop just collected.
		ListView kinds = main.findViewById(R.id.fllower_layout).findViewById(R.id.simple_list);
		AppHost.waitFor("the collection's kinds", () -> kinds.getAdapter() != null && kinds.getAdapter().getCount() == 1);
		assertEquals("本帮菜", kinds.getAdapter().getItem(0));
		shadowOf(kinds).performItemClick(0);
		BusinessShopRankActivity mine = next(main);
		ListView kept = mine.findViewById(R.id.simple_list);
		AppHost.waitFor("the collection", () -> count(kept) > 0);
		assertEquals("得月楼", names(kept));
		collect.performClick();
		AppHost.waitFor("uncollected", () -> "收藏".equals(collect.getText().toString()));
		// After uncollecting, the stub's record of collections no longer mentions 1001.
		assertFalse(ShopAnswers.collections.toString().contains("1001"));
	}

	@Test
	public void commentAfterLoggingIn() throws Exception {
		BusinessShopMainActivity main = shops();
		businessshop_infActivity shop = shopPage(main, "松鹤楼");
		// The first tap only asks for a login. After logIn, a second tap is needed to show the
		// comment form.
		shop.findViewById(R.id.comment_bt).performClick();
		logIn(shop);
		shop.findViewById(R.id.comment_bt).performClick();
		View form = shop.findViewById(R.id.businessshop_comment_view);
		assertTrue(form.isShown());
		form.findViewById(R.id.sub_button).performClick();
		// Validation runs in order: empty text first, then fewer than 15 characters. Only the
		// third submit is sent.
		toast("请输入个人评论！");
		((TextView) form.findViewById(R.id.aren)).setText("樱桃肉很好吃");
		form.findViewById(R.id.sub_button).performClick();
		toast("评论内容不得少于15个字");
		((TextView) form.findViewById(R.id.aren)).setText("樱桃肉肥而不腻，松鼠桂鱼也不错，服务周到。");
		((TextView) form.findViewById(R.id.input_avag)).setText("120");
		((android.widget.RatingBar) form.findViewById(R.id.leve_bar)).setRating(4);
		form.findViewById(R.id.sub_button).performClick();
		toast("评论成功");
		// Reopening the shop reloads its comments; the one shown is the comment just posted, under
		// the masked login number.
		businessshop_infActivity again = shopPage(main, "松鹤楼");
		AppHost.waitFor("the comments", () -> again.findViewById(R.id.comment) != null);
		assertEquals("樱桃肉肥而不腻，松鼠桂鱼也不错，服务周到。", ((TextView) again.findViewById(R.id.comment)).getText().toString());
		assertEquals("139****5678", ((TextView) again.findViewById(R.id.nickName)).getText().toString());
	}

	@Test
	public void uploadADishPhoto() throws Exception {
		BusinessShopMainActivity main = shops();
		businessshop_infActivity shop = shopPage(main, "松鹤楼");
		// picture asks for a login first. Afterwards the choice dialog's item 0 starts an
		// ACTION_GET_CONTENT pick, answered here with an 80x80 bitmap in the "data" extra.
		shop.findViewById(R.id.picture).performClick();
		logIn(shop);
		shadowOf(getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(shop).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(80, 80, android.graphics.Bitmap.Config.ARGB_8888)));
		View upload = shop.findViewById(R.id.businessshop_upload_layout);
		assertTrue(upload.isShown());
		upload.findViewById(R.id.button_1).performClick();
		upload.findViewById(R.id.sub_button).performClick();
		// The first submit fails on the missing dish name.
		toast("请输入菜名");
		((TextView) upload.findViewById(R.id.part_1).findViewById(R.id.value)).setText("樱桃肉");
		((TextView) upload.findViewById(R.id.part_3).findViewById(R.id.value)).setText("肥而不腻");
		upload.findViewById(R.id.sub_button).performClick();
		toast("图片上传成功");
		// The stub records each image post. The last one must carry the dish name as desc, type 1
		// and the logged-in number as userId.
		String last = ((java.util.List<?>) ShopAnswers.images).get(ShopAnswers.images.size() - 1).toString();
		assertTrue(last, last.contains("\"desc\":\"樱桃肉\"") && last.contains("\"type\":\"1\"") && last.contains("\"userId\":\"13912345678\""));
		// Pulls out a file name of the form 1002_13912345678_ plus 14 digits plus .jpg, allowing a
		// backslash before the slash as JSON may escape it. The stub must have received non-empty
		// bytes under that name.
		String file = last.replaceFirst(".*upload\\\\?/(1002_13912345678_\\d{14}\\.jpg).*", "$1");
		assertTrue(file, ShopAnswers.uploads.get(file).length > 0);
	}

	@Test
	public void correctTheShop() throws Exception {
		BusinessShopMainActivity main = shops();
		businessshop_infActivity shop = shopPage(main, "朱鸿兴面馆");
		// Feedback posts are counted from here, so the four this test sends can be told apart from
		// earlier ones.
		int before = ShopAnswers.feedback.size();
		shop.findViewById(R.id.error_recovery).performClick();
		// Item 0 submits straight away. Item 1 opens an edit form whose first field holds the
		// name.
		shadowOf(getLatestAlertDialog()).clickOnItem(0);
		toast("纠错信息提交成功");

		shop.findViewById(R.id.error_recovery).performClick();
		shadowOf(getLatestAlertDialog()).clickOnItem(1);
		View edit = shop.findViewById(R.id.businessshop_inf_error_inf_layout);
		ViewGroup fields = edit.findViewById(R.id.shop_inf_layout);
		((TextView) fields.getChildAt(0).findViewById(R.id.value)).setText("");
		edit.findViewById(R.id.sub_button).performClick();
		toast("名称不能为空!");
		((TextView) fields.getChildAt(0).findViewById(R.id.value)).setText("朱鸿兴面馆（观前店）");
		((TextView) edit.findViewById(R.id.email)).setText("zhu.example");
		// Checks run name first, then email format; the third submit passes both.
		edit.findViewById(R.id.sub_button).performClick();
		toast("邮件格式不正确!");
		((TextView) edit.findViewById(R.id.email)).setText("zhu@mail.example");
		edit.findViewById(R.id.sub_button).performClick();
		toast("纠错信息提交成功");

		shop.findViewById(R.id.error_recovery).performClick();
		shadowOf(getLatestAlertDialog()).clickOnItem(2);
		android.webkit.WebView web = shop.findViewById(R.id.bmapView);
		assertEquals("file:///android_asset/map.html", shadowOf(web).getLastLoadedUrl());
		((LocationChangeView) shadowOf(web).getJavascriptInterface("Jsi")).setNewLocation(120.6215, 31.2992);
		shop.findViewById(R.id.btnsubmit).performClick();
		toast("提交成功，经度:120.6215 纬度:31.2992");

		shop.findViewById(R.id.error_recovery).performClick();
		shadowOf(getLatestAlertDialog()).clickOnItem(3);
		// Item 3 opens a free-text form that refuses empty text.
		View other = shop.findViewById(R.id.businessshop_inf_error_layout);
		other.findViewById(R.id.sub_button).performClick();
		toast("信息不能为空!");
		((TextView) other.findViewById(R.id.error_message)).setText("每周一店休");
		other.findViewById(R.id.sub_button).performClick();
		toast("纠错信息提交成功");
		String sent = ShopAnswers.feedback.subList(before, ShopAnswers.feedback.size()).toString();
		assertEquals(4, ShopAnswers.feedback.size() - before);
		// Together the four posts must carry status 1, the new name, the moved latitude and the
		// free text.
		assertTrue(sent, sent.contains("\"status\":\"1\"") && sent.contains("朱鸿兴面馆（观前店）") && sent.contains("\"latitude\":\"31.2992\"")
				&& sent.contains("每周一店休"));
	}

	@Test
	public void thePicturesOfAShop() throws Exception {
		BusinessShopMainActivity main = shops();
		businessshop_infActivity shop = shopPage(main, "得月楼");
		shop.findViewById(R.id.right_image).performClick();
		BusinessShopImageList pictures = next(shop);
		GridView grid = pictures.findViewById(R.id.myGrid);
		// Checking the "cai" radio filters the seven pictures down to four. Clicking one shows the
		// gallery on the same set.
		AppHost.waitFor("all pictures", () -> grid.getAdapter().getCount() == 7);
		((android.widget.RadioButton) pictures.findViewById(R.id.cai)).setChecked(true);
		AppHost.waitFor("the dishes", () -> grid.getAdapter().getCount() == 4);
		shadowOf(grid).performItemClick(1);
		android.widget.Gallery gallery = pictures.findViewById(R.id.gallery);
		assertTrue(gallery.isShown());
		assertEquals("松鼠桂鱼", ((BusinessShopImage) gallery.getAdapter().getItem(1)).getDesc());

		// The recommended-dishes screen groups photos by dish. Clicking group 1 loads that dish's
		// two photos into the gallery.
		row(shop, "好友推荐").performClick();
		BusinessShopImageActivity friends = next(shop);
		GridView groups = friends.findViewById(R.id.myGrid);
		AppHost.waitFor("the recommended dishes", () -> groups.getAdapter().getCount() == 3);
		assertEquals("松鼠桂鱼", ((BusinessShopImage) groups.getAdapter().getItem(1)).getDesc());
		shadowOf(groups).performItemClick(1);
		android.widget.Gallery photos = friends.findViewById(R.id.gallery);
		AppHost.waitFor("the dish's photos", () -> photos.getAdapter().getCount() == 2);
	}

	@Test
	public void couponsFindDownloadAndUse() throws Exception {
		BusinessShopMainActivity main = shops();
		tap(main, "coupon");
		PrivilegeActivity coupons = next(main);
		ListView levels = coupons.findViewById(R.id.lvbusinessyhmain), found = coupons.findViewById(R.id.lvbusinesslist);
		// The level list drills down: five regions, then three areas under region 1, then nine
		// coupons for area 0. onBackPressed is called before the keyword search starts.
		AppHost.waitFor("the regions", () -> levels.getAdapter().getCount() == 5);
		shadowOf(levels).performItemClick(1);
		AppHost.waitFor("the areas", () -> levels.getAdapter().getCount() == 3);
		shadowOf(levels).performItemClick(0);
		AppHost.waitFor("the area's coupons", () -> found.getAdapter().getCount() == 9);
		coupons.onBackPressed();
		coupons.findViewById(R.id.bt_search).performClick();
		// Searching with empty input toasts a prompt; "KTV" then finds one coupon.
		toast("请先输入商户名、地址 ...");
		((TextView) coupons.findViewById(R.id.search_input)).setText("KTV");
		coupons.findViewById(R.id.bt_search).performClick();
		AppHost.waitFor("the coupons found", () -> found.getAdapter().getCount() == 1);
		assertEquals("好乐迪KTV欢唱半价", ((BusinessShopCoupon) found.getAdapter().getItem(0)).getTitle());
		((android.widget.RadioButton) coupons.findViewById(R.id.business_tab_new)).setChecked(true);
		// The newest tab shows 21 items. Clicking position 20 loads more, giving 25.
		AppHost.waitFor("the newest", () -> found.getAdapter().getCount() == 21);
		assertEquals("观前街美食节满100减20", ((BusinessShopCoupon) found.getAdapter().getItem(0)).getTitle());
		shadowOf(found).performItemClick(20);
		AppHost.waitFor("the next page", () -> found.getAdapter().getCount() == 25);

		shadowOf(found).performItemClick(2);
		TextView title = coupons.findViewById(R.id.tvtitle);
		AppHost.waitFor("the coupon", () -> "得月楼松鼠桂鱼8折".equals(title.getText().toString()));
		assertEquals("得月楼", names(coupons.findViewById(R.id.lvbusinessshops)));
		// Downloading without an account only toasts a prompt. logIn(null) logs in with no caller,
		// and the retry succeeds.
		coupons.findViewById(R.id.btn_down).performClick();
		toast("你还没有设置帐号！");
		logIn(null);
		coupons.findViewById(R.id.btn_down).performClick();
		toast("下载成功，请在“我的优惠”中查看");
		((android.widget.RadioButton) coupons.findViewById(R.id.business_tab_my)).setChecked(true);
		AppHost.waitFor("my coupons", () -> found.getAdapter().getCount() == 1);
		shadowOf(found).performItemClick(0);
		TextView use = coupons.findViewById(R.id.btn_down);
		AppHost.waitFor("my coupon", () -> "使用该优惠券".equals(use.getText().toString()));
		use.performClick();
		getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("使用成功");
		assertEquals("已使用", use.getText().toString());
		assertFalse(use.isEnabled());
	}

	@Test
	public void addAShopAfterLoggingIn() throws Exception {
		// The fix is set before the module opens. The wait on the private addrItem field below
		// makes sure the form has a location before the final submit, so the stored shop carries
		// latitude 31.3045.
		locateDeviceAt(31.3045, 120.6301);
		BusinessShopMainActivity main = shops();
		tap(main, "search");
		ListView categories = main.findViewById(R.id.search_key_panel).findViewById(R.id.simple_list);
		AppHost.waitFor("the categories", () -> categories.getAdapter().getCount() == 5);
		shadowOf(categories).performItemClick(3);
		BusinessShopSubListActivity leisure = next(main);
		// Category index 3 leads to a list with an add button. Adding demands a login, after which
		// the add form opens.
		View add = leisure.findViewById(R.id.right_button);
		AppHost.waitFor("the add button", add::isShown);
		add.performClick();
		logIn(leisure);
		BusinessShopAddShop form = next(leisure);
		ViewGroup fields = form.findViewById(R.id.chooser_button_bar), choosers = form.findViewById(R.id.chooser_dialog_bar);
		// The form is ready once its bar has five text fields, filled here in order with name,
		// address, area, bus route and phone.
		AppHost.waitFor("the form", () -> fields.getChildCount() == 5);
		form.findViewById(R.id.sub_button).performClick();
		toast("商户名不能为空!");
		String[] values = { "平江茶馆", "苏州市姑苏区平江路88号", "观前街", "游5路", "0512" };
		for (int i = 0; i < values.length; i++)
			((TextView) fields.getChildAt(i).findViewById(R.id.value)).setText(values[i]);
		choosers.getChildAt(0).performClick();
		shadowOf(getLatestAlertDialog()).clickOnItem(2);
		choosers.getChildAt(1).performClick();
		AppHost.waitFor("the kinds", () -> getLatestAlertDialog() != null && getLatestAlertDialog().isShowing());
		shadowOf(getLatestAlertDialog()).clickOnItem(0);
		// another category drops the kind picked under the first
		choosers.getChildAt(0).performClick();
		shadowOf(getLatestAlertDialog()).clickOnItem(3);
		// The submit fails on the cleared kind. After kind 1 is chosen it fails on the phone
		// "0512" until a full number is entered.
		form.findViewById(R.id.sub_button).performClick();
		toast("选择商户所在的行业!");
		choosers.getChildAt(1).performClick();
		AppHost.waitFor("the kinds", () -> getLatestAlertDialog() != null && getLatestAlertDialog().isShowing());
		shadowOf(getLatestAlertDialog()).clickOnItem(1);
		form.findViewById(R.id.sub_button).performClick();
		toast("商户的电话不正确!");
		((TextView) fields.getChildAt(4).findViewById(R.id.value)).setText("13912345678");
		AppHost.waitFor("the form's location", () -> ReflectionHelpers.getField(form, "addrItem") != null);
		form.findViewById(R.id.sub_button).performClick();
		toast("商户添加成功！");
		assertTrue(form.isFinishing());
		businessshop_infActivity added = shopPage(main, "平江茶馆");
		row(added, "平江路88号");
		// The stub keeps each added shop; the last must carry the device's latitude and the kind
		// chosen as category2.
		String kept = ((java.util.List<?>) ShopAnswers.shops).get(ShopAnswers.shops.size() - 1).toString();
		assertTrue(kept, kept.contains("\"latitude\":\"31.3045\"") && kept.contains("\"category2\":\"咖啡厅\""));
	}
}
