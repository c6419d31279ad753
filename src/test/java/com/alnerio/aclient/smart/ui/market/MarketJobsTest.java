package com.alnerio.aclient.smart.ui.market;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WirelessApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.MarketAnswers;
import stubserver.StubServer;

@RunWith(AppTestRunner.class)
public class MarketJobsTest {

	@Before
	public void fresh() {
		MarketAnswers.installs.clear();
		MarketActivity.initlist.clear();
	}

	/** The market from Suzhou's grid, its popular list loaded (header + rows). */
	static MarketActivity market() throws Exception {
		MarketActivity a = AppHost.openModule(AppHost.home("320500"), "market");
		ListView lv = a.findViewById(R.id.lvMarket);
		AppHost.waitFor("the popular apps", () -> lv.getAdapter().getCount() > 1);
		return a;
	}

	static ApplicationBean row(ListView lv, int i) {
		return (ApplicationBean) lv.getAdapter().getItem(i + 1);
	}

	static String text(MarketActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void popularPagesAndTheBannerOpensDetails() throws Exception {
		MarketActivity a = market();
		ListView lv = a.findViewById(R.id.lvMarket);
		assertEquals(21, lv.getAdapter().getCount() - 1);
		shadowOf(lv).performItemClick(0);
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.vfmarket)).getDisplayedChild());
		assertEquals("       更多...", row(lv, 20).getName());
		shadowOf(lv).performItemClick(21);
		AppHost.waitFor("page 2", () -> lv.getAdapter().getCount() - 1 == 22);
		assertEquals("围棋", row(lv, 19).getName());
		assertEquals("输入法", row(lv, 21).getName());

		Gallery banner = a.findViewById(R.id.galleryad);
		AppHost.waitFor("the banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		banner.performItemClick(null, 1, 1);
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vfmarket)).getDisplayedChild());
		assertEquals("掌上公交", text(a, R.id.tviappname));
	}

	@Test
	public void categoriesSearchEssentialsAndLocalApks() throws Exception {
		MarketActivity a = market();
		ListView lv = a.findViewById(R.id.lvMarket);
		a.findViewById(R.id.rdsort).performClick();
		AppHost.waitFor("the categories", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		// the tap asks twice for the categories (its check and its click); each answer empties the category's list
		AppHost.waitFor("the second answer", AppHost::appIdle);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, sort.getListView().getCount());
		shadowOf(sort.getListView()).performItemClick(0);
		AppHost.waitFor("the games", () -> lv.getAdapter().getCount() - 1 == 5);
		assertEquals("开心消消", row(lv, 0).getName());

		a.findViewById(R.id.rdsearch).performClick();
		AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
		search.findViewById(R.id.btnmsee).performClick();
		assertEquals("您还未输入要搜索的关键字！", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.actNames)).setText("公交");
		search.findViewById(R.id.btnmsee).performClick();
		AppHost.waitFor("the results", () -> lv.getAdapter().getCount() - 1 == 2);
		assertEquals("掌上公交", row(lv, 1).getName());

		a.findViewById(R.id.rdbbei).performClick();
		AppHost.waitFor("the essentials", () -> lv.getAdapter().getCount() - 1 == 4);
		assertTrue(row(lv, 0).isSelected() && row(lv, 3).isSelected());
		assertEquals("一键安装(4)", text(a, R.id.btninstall));

		File apks = new File(Environment.getExternalStorageDirectory(), "apks");
		apks.mkdirs();
		Files.write(new File(apks, "notes.apk").toPath(), Files.readAllBytes(StubServer.dataFile("market/app.apk").toPath()));
		a.findViewById(R.id.rdlocal).performClick();
		AppHost.waitFor("the local apks", () -> lv.getAdapter().getCount() - 1 == 1);
		assertEquals("notes.apk", row(lv, 0).getName());
		assertEquals("com.example.market.app", row(lv, 0).getAppPackage());
	}

	@Test
	public void detailsInstallAndShare() throws Exception {
		MarketActivity a = market();
		ListView lv = a.findViewById(R.id.lvMarket);
		shadowOf(lv).performItemClick(1);
		assertEquals("城市地图", text(a, R.id.tviappname));
		assertEquals("价格:免费", text(a, R.id.tviprice));
		assertEquals(32, text(a, R.id.tvappmsg).length());
		a.findViewById(R.id.btnmore).performClick();
		assertTrue(text(a, R.id.tvappmsg).endsWith("是您出行的好帮手"));
		Gallery shots = a.findViewById(R.id.migallery);
		AppHost.waitFor("the screenshots", () -> shots.getAdapter().getCount() == 2);

		a.findViewById(R.id.btnmsend).performClick();
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(a.getString(R.string.main_share), sms.getStringExtra("sms_body"));

		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		a.findViewById(R.id.btniinstall).performClick();
		assertEquals("SD不可用，或空间不足！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.findViewById(R.id.btniinstall).performClick();
		assertEquals("下载中...", text(a, R.id.btniinstall));
		Intent install = installer();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/downloads/城市地图.apk"));
	}

	/** Waits for the installer that BackDownloader opens once its downloads are done. */
	static Intent installer() throws Exception {
		Intent[] it = new Intent[1];
		AppHost.waitFor("the installer", () -> (it[0] = shadowOf(WirelessApp.getInstance()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, it[0].getAction());
		return it[0];
	}

	@Test
	public void installCheckedRowsAndReportThemOnClose() throws Exception {
		MarketActivity a = market();
		ListView lv = a.findViewById(R.id.lvMarket);
		a.findViewById(R.id.btninstall).performClick();
		assertEquals("还未选中要安装的应用！", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 2; i++)
			((CheckBox) lv.getChildAt(i).findViewById(R.id.cbox)).performClick();
		assertEquals("一键安装(2)", ((Button) a.findViewById(R.id.btninstall)).getText().toString());
		a.findViewById(R.id.btninstall).performClick();
		AppHost.waitFor("the downloads", () -> AppUtil.isLoading == 1);
		a.findViewById(R.id.btninstall).performClick();
		assertEquals("应用下载中，请稍后继续下载", ShadowToast.getTextOfLatestToast());
		String both = installer().getData().getPath() + " " + installer().getData().getPath();
		assertTrue(both, both.contains("/downloads/城市地图.apk") && both.contains("/downloads/掌上公交.apk"));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
		a.onDestroy();
		AppHost.waitFor("the report", () -> MarketAnswers.installs.size() == 2);
		assertEquals(Integer.valueOf(1), MarketAnswers.installs.get("掌上公交"));
		assertTrue(MarketActivity.initlist.isEmpty());
	}
}
