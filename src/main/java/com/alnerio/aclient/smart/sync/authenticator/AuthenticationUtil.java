/*
 * Caches one CityAccount in a static field and mirrors it into the first Android account of
 * Constants.ACCOUNT_TYPE, with the password set through setPassword and every other field stored
 * under its own string user-data key. getAccountData fills the cache lazily from that system
 * account, while setAccountData replaces the cache without touching the system. saveNewAccount and
 * saveEditAccount read only the cache, so it must hold an account first, or they throw on the null
 * field. updateAccountParameter changes one key in both places.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.alnerio.aclient.smart.common.Constants;

/**
 * Keeps the user's CityAccount in memory and in the Android account of type
 * "com.alnerio.aclient.sync" (password plus user data). The login id is kept as user data, so a
 * renamed login keeps the same Android account.
 */
public class AuthenticationUtil {

	/**
	 * Shared by every method. Once it is non-null, getAccountData returns it without rereading
	 * AccountManager, so later changes made directly to the system account are not seen.
	 */
	private static CityAccount mAccount;

	/**
	 * 保存到内存，saveNewAccount/saveEditAccount再写入系统账户
	 */
	public static void setAccountData(CityAccount account) {
		mAccount = account;
	}

	/**
	 * 返回内存中的账户，没有时从系统账户读取；都没有时返回null
	 */
	public static CityAccount getAccountData(Context context) {
		if (mAccount == null) {
			AccountManager am = AccountManager.get(context);
			// Only the first account of this type is used; any others are ignored.
			Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
			if (accounts.length > 0) {
				Account account = accounts[0];
				CityAccount ca = new CityAccount();
				String loginid = am.getUserData(account, "loginid");
				// Falls back to the system account's name when the loginid user data is null or
				// empty.
				ca.setAccountName(TextUtils.isEmpty(loginid) ? account.name : loginid);
				ca.setPassword(am.getPassword(account));
				ca.setNickname(am.getUserData(account, "nickname"));
				ca.setBirthDate(am.getUserData(account, "birthday"));
				ca.setCityName(am.getUserData(account, "city"));
				ca.setEmail(am.getUserData(account, "email"));
				ca.setMkeywords(am.getUserData(account, "desc"));
				String sex = am.getUserData(account, "sex");
				// When sex is absent or empty, the CityAccount default is kept.
				if (!TextUtils.isEmpty(sex))
					ca.setSex(Integer.parseInt(sex));
				ca.setNewNum(am.getUserData(account, "newmobilenum"));
				mAccount = ca;
			}
		}
		return mAccount;
	}

	/**
	 * Creates the system account, named after the cached account name and holding its password,
	 * then writes all user data through saveEditAccount.
	 */
	public static void saveNewAccount(Context context) {
		Account account = new Account(mAccount.getAccountName(), Constants.ACCOUNT_TYPE);
		AccountManager.get(context).addAccountExplicitly(account, mAccount.getPassword(), null);
		saveEditAccount(context, account);
	}

	public static void saveEditAccount(Context context, Account account) {
		AccountManager am = AccountManager.get(context);
		// Saving sets the cached account's type to 0, replacing the -1 that updateAccountParameter
		// gives an account that exists only in memory.
		mAccount.type = 0;
		am.setPassword(account, mAccount.getPassword());
		am.setUserData(account, "loginid", mAccount.getAccountName());
		am.setUserData(account, "nickname", mAccount.getNickname());
		am.setUserData(account, "birthday", mAccount.getBirthDate());
		am.setUserData(account, "city", mAccount.getCityName());
		am.setUserData(account, "email", mAccount.getEmail());
		am.setUserData(account, "desc", mAccount.getMkeywords());
		// The int is written as decimal text, so the default -1 is stored as "-1" and
		// getAccountData parses it back.
		am.setUserData(account, "sex", String.valueOf(mAccount.getSex()));
		am.setUserData(account, "newmobilenum", mAccount.getNewNum());
	}

	/**
	 * key为"loginid"(登录账号)或"newmobilenum"(新手机号)。没有账户时只在内存中记下，
	 * 此时type为-1(还不是可用的手机号账户)
	 */
	public static void updateAccountParameter(Context context, String key, String value) {
		// May load the cache from the system account as a side effect.
		CityAccount ca = getAccountData(context);
		if (ca == null) {
			ca = new CityAccount();
			ca.type = -1;
			mAccount = ca;
		}
		// For any other key, only the system account's user data changes, not the cached object.
		if ("loginid".equals(key))
			ca.setAccountName(value);
		else if ("newmobilenum".equals(key))
			ca.setNewNum(value);
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccountsByType(Constants.ACCOUNT_TYPE);
		// With no system account, the value exists only in memory until saveNewAccount runs.
		if (accounts.length > 0)
			am.setUserData(accounts[0], key, value);
	}
}
