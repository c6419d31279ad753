/*
 * Walks the stored account through its life with AuthenticationUtil. First a new number is noted
 * before any account exists. Then a first save creates a system account, a login id change renames
 * it, and an edit rewrites that same account. After each write the cached account is cleared, so
 * every check reads back from storage.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import static org.junit.Assert.*;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.alnerio.aclient.smart.AppTestRunner;
import com.alnerio.aclient.smart.main.WirelessApp;

@RunWith(AppTestRunner.class)
public class AuthenticationUtilTest {

	/**
	 * Dropping the cached account makes getAccountData read the stored values again.
	 */
	private static CityAccount restart(WirelessApp app) {
		AuthenticationUtil.setAccountData(null);
		return AuthenticationUtil.getAccountData(app);
	}

	@Test
	public void accountIsSavedReadBackAndRenamed() {
		WirelessApp app = WirelessApp.getInstance();
		AccountManager am = AccountManager.get(app);
		// This number stays in use until an account is saved.
		app.setMobileNumber("13000000000");

		// no account yet: a detected new number is only remembered, the saved number stays in use
		assertNull(restart(app));
		AuthenticationUtil.updateAccountParameter(app, "newmobilenum", "13311112222");
		assertEquals("13311112222", AuthenticationUtil.getAccountData(app).getNewNum());
		assertEquals("13000000000", app.getMobileNumber());

		// first login (AuthenticatorActivity): a new system account
		CityAccount ca = new CityAccount();
		ca.setAccountName("13912345678");
		ca.setPassword("pw1");
		ca.setNickname("小王");
		AuthenticationUtil.setAccountData(ca);
		AuthenticationUtil.saveNewAccount(app);
		ca = restart(app);
		assertEquals("13912345678", ca.getAccountName());
		assertEquals("pw1", ca.getPassword());
		assertEquals("小王", ca.getNickname());
		// A sex that was never set reads back as -1.
		assertEquals(-1, ca.getSex());
		// Saving the new account also switches the app's mobile number to the account name.
		assertEquals("13912345678", app.getMobileNumber());

		// number changed (MainActivity "Yes"): same system account, new login id
		AuthenticationUtil.updateAccountParameter(app, "loginid", "13700000000");
		// Setting an empty string clears the pending number, and it reads back as "" rather than
		// null.
		AuthenticationUtil.updateAccountParameter(app, "newmobilenum", "");
		ca = restart(app);
		assertEquals("13700000000", ca.getAccountName());
		assertEquals("pw1", ca.getPassword());
		assertEquals("", ca.getNewNum());

		// a later login edits the one account
		Account[] accounts = am.getAccountsByType("com.alnerio.aclient.sync");
		// Only one system account of this type exists after the rename.
		assertEquals(1, accounts.length);
		ca.setPassword("pw2");
		ca.setSex(1);
		AuthenticationUtil.setAccountData(ca);
		AuthenticationUtil.saveEditAccount(app, accounts[0]);
		ca = restart(app);
		assertEquals("pw2", ca.getPassword());
		assertEquals(1, ca.getSex());
		// saveEditAccount rewrites the existing account instead of adding a second one.
		assertEquals(1, am.getAccountsByType("com.alnerio.aclient.sync").length);
		// Leaves no cached account for the next test.
		AuthenticationUtil.setAccountData(null);
	}
}
