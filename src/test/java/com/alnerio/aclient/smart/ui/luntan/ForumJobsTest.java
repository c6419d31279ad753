package com.alnerio.aclient.smart.ui.luntan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Forum job from Changshu's home grid; Robolectric's WebView stands in for the renderer. */
@RunWith(AppTestRunner.class)
public class ForumJobsTest {

	@Test
	public void forumsSwitchNavigateAndClose() throws Exception {
		CSluntanActivity a = AppHost.openModule(AppHost.home("320581"), "forum");
		WebView wv = a.findViewById(R.id.wv1);
		ShadowWebView web = shadowOf(wv);
		assertEquals("http://wap.bbs.cs.js.cn", web.getLastLoadedUrl());

		CheckBox box = a.findViewById(R.id.cblink);
		box.performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.tv3).performClick();
		assertEquals("http://bbs.cslg.cn/wap/", web.getLastLoadedUrl());
		assertFalse(pop.isShowing());
		assertTrue(box.isChecked());

		// the renderer followed a link inside the forum and finished the page
		web.pushEntryToHistory("http://bbs.cslg.cn/wap/");
		web.pushEntryToHistory("http://bbs.cslg.cn/wap/thread-1.html");
		web.getWebViewClient().onPageFinished(wv, "http://bbs.cslg.cn/wap/thread-1.html");
		View back = a.findViewById(R.id.goBackButton);
		assertEquals(View.VISIBLE, back.getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.goForwardButton).getVisibility());
		back.performClick();
		assertEquals(1, web.getGoBackInvocations());

		a.findViewById(R.id.goHomeButton).performClick();
		assertTrue(a.isFinishing());
	}
}
