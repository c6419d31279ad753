/*
 * Drives the feedback screen against the stub server. advise builds a fresh activity for each
 * submission, and the tests then read the latest toast, or the feedback the stub has recorded.
 */
package com.alnerio.aclient.smart.main;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.alnerio.aclient.smart.AppHost;
import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.util.FunctionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.HomeAnswers;

@RunWith(AppTestRunner.class)
public class AdviseActivityTest {

	/**
	 * A null text or contact leaves that field as the activity filled it; the button click then
	 * runs the screen's checks at once.
	 */
	static AdviseActivity advise(String text, String contact) {
		AdviseActivity a = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		if (text != null)
			((EditText) a.findViewById(R.id.etadvises)).setText(text);
		if (contact != null)
			((EditText) a.findViewById(R.id.etadvises_lx)).setText(contact);
		a.findViewById(R.id.btnsubmit).performClick();
		return a;
	}

	/** The contact is the known number; empty advice is refused; advice is sent and acknowledged, the screen closes. */
	@Test
	public void feedbackIsSent() throws Exception {
		AppHost.start();
		// With no login, the contact field is filled from the number set on the next line.
		AuthenticationUtil.setAccountData(null);
		WirelessApp.getInstance().setMobileNumber("13912345678");
		AdviseActivity empty = advise(null, null);
		assertEquals("13912345678", ((EditText) empty.findViewById(R.id.etadvises_lx)).getText().toString());
		// Empty advice is refused at once with the advise_tips toast, before anything is sent.
		assertEquals(empty.getString(R.string.advise_tips), ShadowToast.getTextOfLatestToast());
		AdviseActivity sent = advise("公交到站时间很准，谢谢", null);
		// The advice is sent on an app thread, so the test waits until the screen finishes, which
		// happens once the answer arrives.
		AppHost.waitFor("the answer", sent::isFinishing);
		assertEquals("信息已发送，感谢您的支持！", ShadowToast.getTextOfLatestToast());
		// The stub stores each piece of feedback as the contact number, a colon and the text.
		assertTrue(HomeAnswers.feedback.contains("13912345678: 公交到站时间很准，谢谢"));
	}

	/** The checks in order (contact, lengths), the debug key (toggles debug mode, sends nothing), a refusal's message. */
	@Test
	public void feedbackChecksAndRefusal() throws Exception {
		AppHost.start();
		advise("好", "");
		assertEquals("为了方便与您联系，请填写联系方式，谢谢！", ShadowToast.getTextOfLatestToast());
		// With 151 characters the length check refuses the advice before the 31-digit contact is
		// looked at; with 150 characters the length passes, and that contact is refused next.
		advise("长".repeat(151), "1".repeat(31));
		assertEquals("建议长度有点长，请酌情删减，谢谢！", ShadowToast.getTextOfLatestToast());
		advise("长".repeat(150), "1".repeat(31));
		assertEquals("为了方便联系，请合理填写联系方式，谢谢！", ShadowToast.getTextOfLatestToast());
		int sent = HomeAnswers.feedback.size();
		// The debug key is the first 8 characters of the upper-case MD5 of the current version; it
		// is typed in lower case below.
		String key = FunctionUtil.EncoderByMd5(WirelessApp.getInstance().getCurrentVersion()).toUpperCase().substring(0, 8);
		try {
			assertTrue(advise(key.toLowerCase(), "13800001111").isFinishing());
			assertTrue(Constants.DEBUG_MODE);
		} finally {
			// DEBUG_MODE is static, so it is reset in the finally block to keep later tests out of
			// debug mode.
			Constants.DEBUG_MODE = false;
		}
		// The debug key closes the screen but sends no feedback.
		assertEquals(sent, HomeAnswers.feedback.size());
		advise("希望增加地铁线路图", "13800001111");
		// The same advice from the same contact a second time is refused by the server. The
		// refusal toast comes from an app thread, so the test waits for it, and the screen stays
		// open.
		AdviseActivity again = advise("希望增加地铁线路图", "13800001111");
		AppHost.waitFor("the refusal", () -> "您已提交过相同的意见，谢谢！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}
}
