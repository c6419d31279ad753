/*
 * Maps the three kinds of living-payment accounts to and from rows of the living_info table. Each
 * save method builds the shared account columns with accountValues, adds its own columns and
 * passes both to save, which updates the row matching the account number and type or inserts one
 * when none matches. Each query method reads every row of one type through query, fills the shared
 * fields with readAccount and then its own fields from the cursor. Electricity and water both keep
 * their amount in user_charge and are told apart only by account_type.
 */
package com.alnerio.aclient.smart.ui.living;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnerio.aclient.smart.db.WirelessDBHelper;
import com.alnerio.aclient.smart.living.ElectricChargeBean;
import com.alnerio.aclient.smart.living.LivingAccount;
import com.alnerio.aclient.smart.living.ReservedFundBean;
import com.alnerio.aclient.smart.living.WaterChargeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的生活缴费帐户 (living_info 表)，一个帐户按户号和类型 (0: 电费, 1: 水费, 2: 公积金) 保存一行
 */
public class LivingDBOperator {

	/**
	 * Created on the first getInstance call and reused by every later one.
	 */
	private static LivingDBOperator mInstance = null;

	/**
	 * Every read and write goes through this helper's readable or writable database.
	 */
	private WirelessDBHelper mDbHelper = null;

	private LivingDBOperator() {
		mDbHelper = WirelessDBHelper.getInstance();
	}

	public static LivingDBOperator getInstance() {
		if (mInstance == null) {
			mInstance = new LivingDBOperator();
		}
		return mInstance;
	}

	/** A failed refresh hands in null, which saves nothing. */
	public void saveElectricInfo(ElectricChargeBean bean) {
		if (bean == null)
			return;
		ContentValues values = accountValues(bean);
		// The electricity amount goes into the same user_charge column that water uses;
		// queryElectricInfo reads it back into the same field.
		values.put("user_charge", bean.getQfje());
		values.put("companyname", bean.getDwmc());
		save(bean, values);
	}

	public void saveWaterInfo(WaterChargeBean bean) {
		if (bean == null)
			return;
		ContentValues values = accountValues(bean);
		values.put("user_charge", bean.getTotalMoney());
		save(bean, values);
	}

	public void saveFundInfo(ReservedFundBean bean) {
		if (bean == null)
			return;
		ContentValues values = accountValues(bean);
		values.put("user_idcard", bean.getIdCard());
		values.put("fund_balance", bean.getBalance());
		values.put("monthpay", bean.getMonthpay());
		values.put("companyname", bean.getCompany());
		values.put("bankshortname", bean.getBank());
		save(bean, values);
	}

	public List<ElectricChargeBean> queryElectricInfo() {
		List<ElectricChargeBean> list = new ArrayList<ElectricChargeBean>();
		Cursor cursor = query(0);
		while (cursor.moveToNext()) {
			ElectricChargeBean bean = new ElectricChargeBean();
			readAccount(cursor, bean);
			bean.setQfje(cursor.getString(cursor.getColumnIndex("user_charge")));
			bean.setDwmc(cursor.getString(cursor.getColumnIndex("companyname")));
			list.add(bean);
		}
		cursor.close();
		// An empty result comes back as null, not as an empty list, so callers must check for null
		// before iterating.
		return list.size() > 0 ? list : null;
	}

	public List<WaterChargeBean> queryWaterInfo() {
		List<WaterChargeBean> list = new ArrayList<WaterChargeBean>();
		Cursor cursor = query(1);
		while (cursor.moveToNext()) {
			WaterChargeBean bean = new WaterChargeBean();
			readAccount(cursor, bean);
			bean.setTotalMoney(cursor.getString(cursor.getColumnIndex("user_charge")));
			list.add(bean);
		}
		cursor.close();
		return list.size() > 0 ? list : null;
	}

	public List<ReservedFundBean> queryFundInfo() {
		List<ReservedFundBean> list = new ArrayList<ReservedFundBean>();
		Cursor cursor = query(2);
		while (cursor.moveToNext()) {
			ReservedFundBean bean = new ReservedFundBean();
			readAccount(cursor, bean);
			bean.setIdCard(cursor.getString(cursor.getColumnIndex("user_idcard")));
			bean.setBalance(cursor.getString(cursor.getColumnIndex("fund_balance")));
			bean.setMonthpay(cursor.getString(cursor.getColumnIndex("monthpay")));
			bean.setCompany(cursor.getString(cursor.getColumnIndex("companyname")));
			bean.setBank(cursor.getString(cursor.getColumnIndex("bankshortname")));
			list.add(bean);
		}
		cursor.close();
		return list.size() > 0 ? list : null;
	}

	/**
	 * Deleting an account that has no saved row changes nothing. The type is passed as a string,
	 * the same form that save uses in its where clause.
	 */
	public void deleteLivingItem(String num, int type) {
		mDbHelper.getWritableDatabase().delete("living_info",
				"account_num=? AND account_type=?",
				new String[] { num, String.valueOf(type) });
	}

	private ContentValues accountValues(LivingAccount bean) {
		ContentValues values = new ContentValues();
		values.put("account_num", bean.getAccountId());
		// The type is stored as a string, matching the string arguments of the where clauses in
		// save, query and deleteLivingItem.
		values.put("account_type", String.valueOf(bean.getAccountType()));
		values.put("username", bean.getAccountName());
		values.put("user_address", bean.getAccountAddress());
		// storeDate is reset to the current time in milliseconds on every save, so it records the
		// latest save rather than the first one.
		values.put("storeDate", String.valueOf(System.currentTimeMillis()));
		return values;
	}

	/** Updates the saved row of this account, or adds one when there is none. */
	private void save(LivingAccount bean, ContentValues values) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// update returns the number of rows it changed; 0 means no row has this number and type
		// yet, so the same values, key columns included, are inserted. A second save of the same
		// account then updates the row that the first save inserted.
		if (db.update("living_info", values, "account_num=? AND account_type=?",
				new String[] { bean.getAccountId(), String.valueOf(bean.getAccountType()) }) == 0) {
			db.insert("living_info", null, values);
		}
	}

	/**
	 * Null columns selects them all, so readAccount and each query method can look up any column
	 * by name. No ordering is given, so rows come back in whatever order the database returns
	 * them.
	 */
	private Cursor query(int type) {
		return mDbHelper.getReadableDatabase().query("living_info", null,
				"account_type=?", new String[] { String.valueOf(type) }, null,
				null, null);
	}

	private void readAccount(Cursor cursor, LivingAccount bean) {
		// account_type was written as a string; getInt reads it back as a number because SQLite
		// converts the stored value.
		bean.setAccountType(cursor.getInt(cursor.getColumnIndex("account_type")));
		bean.setAccountId(cursor.getString(cursor.getColumnIndex("account_num")));
		bean.setAccountName(cursor.getString(cursor.getColumnIndex("username")));
		bean.setAccountAddress(cursor.getString(cursor.getColumnIndex("user_address")));
	}
}
