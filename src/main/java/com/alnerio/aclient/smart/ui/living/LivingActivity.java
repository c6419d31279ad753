/*
 * Lets the user look up electricity, water and housing-fund accounts, keep the ones found, and
 * browse or delete them. Three pages sit in one ViewFlipper at fixed indices: 0 is the query form,
 * 1 is the saved-account list and 2 is the detail page. A query goes from a button or a list row
 * to livingSearchByAccount, which shows the wait dialog, registers LiveQueryRet with WirelessMgr
 * and asks LivingMgr to load. The result comes back through a LiveQueryRet callback into
 * setDetialPage, which renders it, saves it to the local store and switches to page 2. The type
 * codes 0 = electric, 1 = water and 2 = fund are shared by every method here.
 */
package com.alnerio.aclient.smart.ui.living;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.living.ElectricChargeBean;
import com.alnerio.aclient.smart.living.HttpLivingUtil;
import com.alnerio.aclient.smart.living.LivingAccount;
import com.alnerio.aclient.smart.living.LivingMgr;
import com.alnerio.aclient.smart.living.ReservedFundBean;
import com.alnerio.aclient.smart.living.WaterChargeBean;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;
import com.alnerio.aclient.smart.ui.event.WirelessMgrEvent;

import java.util.List;

/**
 * One onClick serves the search, refresh and both add-account buttons by view id, and
 * onCheckedChanged keeps the three radio buttons mutually exclusive.
 */
public class LivingActivity extends MActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Holds the three pages at fixed indices 0, 1 and 2; initView, onKeyDown, reflushAllData and
	 * setDetialPage all address children by these numbers.
	 */
	private ViewFlipper vFlipper;
	private RadioButton rbElec;
	private RadioButton rbWater;
	private RadioButton rbFund;
	/**
	 * The three input fields are shared by all account types: electric and water read the name and
	 * account fields, while fund reads the account and ID-card fields.
	 */
	private EditText etUsername;
	private EditText etUserIdCard;
	private EditText etAccount;
	/**
	 * Row container on the list page; setInfoPage empties and refills it, and deleteDlgSure
	 * removes single rows from it.
	 */
	private LinearLayout lLayoutAdd;
	/**
	 * Created lazily by showWaitDialog and reused; dismissed by setDetialPage or by the error
	 * callback.
	 */
	private ProgressDialog dialog;
	/**
	 * A single instance, so that onDestroy removes the same object that livingSearchByAccount
	 * registered.
	 */
	private LiveQueryRet liveQueryListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.living_main);
		// Stored in a static field of HttpLivingUtil, so it must be set before any query or
		// refresh runs.
		HttpLivingUtil.moduleUrl = getIntent().getStringExtra("module_url");

		vFlipper = (ViewFlipper) this.findViewById(R.id.vflayout);
		// Each page is inflated without a parent and then added to the flipper at an explicit
		// index.
		View accoutView = LayoutInflater.from(this).inflate(R.layout.living_useraccount, null);
		View infoView = LayoutInflater.from(this).inflate(R.layout.living_info, null);
		View detialView = LayoutInflater.from(this).inflate(R.layout.living_detial, null);

		vFlipper.addView(accoutView, 0);
		vFlipper.addView(infoView, 1);
		vFlipper.addView(detialView, 2);

		// Back from the form calls initView(1): it returns to the list if saved accounts exist and
		// otherwise closes the activity.
		accoutView.findViewById(R.id.btnlivingback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initView(1);
			}
		});
		infoView.findViewById(R.id.btnlivingback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Back from the detail page rebuilds the list, which now includes the account that
		// setDetialPage just saved.
		detialView.findViewById(R.id.btnlivingback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initView(1);
			}
		});

		accoutView.findViewById(R.id.btnSearch).setOnClickListener(this);
		infoView.findViewById(R.id.btn_living_reflush).setOnClickListener(this);
		infoView.findViewById(R.id.btn_living_addaccount).setOnClickListener(this);
		detialView.findViewById(R.id.btn_living_adduser).setOnClickListener(this);

		rbElec = (RadioButton) accoutView.findViewById(R.id.rdelectric);
		rbWater = (RadioButton) accoutView.findViewById(R.id.rdwater);
		rbFund = (RadioButton) accoutView.findViewById(R.id.rdfund);

		// Each button's checked handler unchecks the other two, so only one type stays selected.
		rbElec.setOnCheckedChangeListener(this);
		rbFund.setOnCheckedChangeListener(this);
		rbWater.setOnCheckedChangeListener(this);

		// The water option is hidden when the current city equals this fixed name; electric and
		// fund remain available.
		if (WirelessApp.getInstance().getCurrentCity().equals("常熟")) {
			rbWater.setVisibility(View.GONE);
		}

		etUsername = (EditText) accoutView.findViewById(R.id.etUsername);
		etUserIdCard = (EditText) accoutView.findViewById(R.id.etIdCard);
		etAccount = (EditText) accoutView.findViewById(R.id.etAccountnum);
		lLayoutAdd = (LinearLayout) infoView.findViewById(R.id.living_layout);

		liveQueryListener = new LiveQueryRet();
		// Shows the list if any accounts are stored, otherwise the query form.
		initView(0);

	} // onCreate

	/**
	 * vFlags picks the fallback when nothing is stored: 0 shows the form, 1 finishes the activity,
	 * and any other value leaves the current page unchanged. All WirelessMgr listeners are cleared
	 * first, so a late query result cannot switch the view to the detail page.
	 */
	private void initView(int vFlags) {

		WirelessMgr.getInstance().clearListener();
		if (setInfoPage()) { // 有数据
			vFlipper.setDisplayedChild(1);
			// Hides the loading frame that reflushAllData may have left visible.
			vFlipper.getChildAt(1).findViewById(R.id.flwait_linfo).setVisibility(View.GONE);
			vFlipper.getChildAt(1).findViewById(R.id.svinfo).setVisibility(View.VISIBLE);

		} else if (vFlags == 0) { // 无数据 显示查询页
			vFlipper.setDisplayedChild(0);
		} else if (vFlags == 1) { // 无数据 退出
			finish();
		}

	}

	/**
	 * Rebuilds the list rows from the local store and returns true when any of the three queries
	 * returns a non-null list; an empty but non-null list still yields true.
	 */
	private boolean setInfoPage() {

		boolean flag = false;
		// Old rows are removed first so that a rebuild does not duplicate them.
		lLayoutAdd.removeAllViews();

		List<ElectricChargeBean> eList = LivingDBOperator.getInstance().queryElectricInfo();
		List<WaterChargeBean> wList = LivingDBOperator.getInstance().queryWaterInfo();
		List<ReservedFundBean> rList = LivingDBOperator.getInstance().queryFundInfo();

		if (eList != null) {
			for (final ElectricChargeBean eBean : eList) {

				// The row view is final so the delete dialog removes exactly this row.
				final View itemView = getInfoItemView(0, eBean);
				itemView.findViewById(R.id.btn_living_del).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AlertDialog dlg = deleteDlgSure("确认要删除该电费帐号？", itemView, eBean.getAccountId(), 0);
						dlg.show();
					}
				});
				itemView.findViewById(R.id.llayoutsearch).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a row fetches fresh data for this stored account; the result
						// opens the detail page.
						livingSearchByAccount(0, eBean);
						Toast.makeText(LivingActivity.this, "电费查询！", Toast.LENGTH_SHORT).show();
					}
				});
				lLayoutAdd.addView(itemView);
			}
			flag = true;
		}

		if (wList != null) {
			for (final WaterChargeBean wBean : wList) {

				final View itemView = getInfoItemView(1, wBean);
				itemView.findViewById(R.id.btn_living_del).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog dlg = deleteDlgSure("确认要删除该水费帐号？", itemView, wBean.getAccountId(), 1);
						dlg.show();
					}
				});
				itemView.findViewById(R.id.llayoutsearch).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						livingSearchByAccount(1, wBean);
						Toast.makeText(LivingActivity.this, "水费查询！", Toast.LENGTH_SHORT).show();
					}
				});
				lLayoutAdd.addView(itemView);
			}
			flag = true;
		}

		if (rList != null) {
			for (final ReservedFundBean rBean : rList) {

				final View itemView = getInfoItemView(2, rBean);
				itemView.findViewById(R.id.btn_living_del).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog dlg = deleteDlgSure("确认要删除该公积金帐号？", itemView, rBean.getAccountId(), 2);
						dlg.show();
					}
				});
				itemView.findViewById(R.id.llayoutsearch).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						livingSearchByAccount(2, rBean);
						Toast.makeText(LivingActivity.this, "公积金查询！", Toast.LENGTH_SHORT).show();
					}
				});
				lLayoutAdd.addView(itemView);
			}
			flag = true;
		}

		return flag;
	}

	/**
	 * Returns the dialog without showing it, and the caller shows it. OK deletes the stored entry
	 * by account id and type code, then removes only this row, so the other rows are not rebuilt.
	 * Cancel just dismisses the dialog.
	 */
	private AlertDialog deleteDlgSure(String msg, final View itemView, final String num, final int type) {
		return new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						LivingDBOperator.getInstance().deleteLivingItem(num, type);
						lLayoutAdd.removeView(itemView);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/**
	 * Inflates a fresh row and fills it according to type; ob must be the bean class matching
	 * type, or the cast throws. The grey colours and the visible second line are defaults that
	 * individual branches then override.
	 */
	private View getInfoItemView(int type, Object ob) {

		View itemView;
		itemView = LayoutInflater.from(this).inflate(R.layout.living_mainitem, null);
		ImageView ivIcon = (ImageView) itemView.findViewById(R.id.iv_living_icon);
		TextView tvAccountId = (TextView) itemView.findViewById(R.id.tv_accountId);
		TextView tvName = (TextView) itemView.findViewById(R.id.tvname);
		TextView tvAddr = (TextView) itemView.findViewById(R.id.tvaddr);
		TextView tvmsg1 = (TextView) itemView.findViewById(R.id.tv_message1);
		TextView tvmsg2 = (TextView) itemView.findViewById(R.id.tv_message2);
		tvmsg2.setVisibility(View.VISIBLE);
		tvmsg1.setTextColor(Color.GRAY);
		tvmsg2.setTextColor(Color.GRAY);
		tvAddr.setTextColor(Color.GRAY);
		tvAccountId.setTextColor(Color.GRAY);

		if (type == 0) {
			ivIcon.setBackgroundResource(R.drawable.living_elec_icon);
			ElectricChargeBean eBean = (ElectricChargeBean) ob;
			tvAccountId.setText("户号：" + eBean.getAccountId());
			tvName.setText(eBean.getAccountName());
			tvAddr.setText("地址：" + eBean.getAccountAddress());
			// The owed amount is parsed as a float. A positive value such as "12.50" shows as "-
			// 12.50" in blue; a null, zero or negative value shows the fixed alternative text.
			if (eBean.getQfje() != null && Float.parseFloat(eBean.getQfje()) > 0) {

				tvmsg1.setText("费用：- " + eBean.getQfje() + " 元");
				tvmsg1.setTextColor(Color.BLUE);
			} else {
				tvmsg1.setText("费用：无需缴费");

			}
			tvmsg2.setText("单位：" + eBean.getDwmc());

		} else if (type == 1) {
			ivIcon.setBackgroundResource(R.drawable.living_water_icon);
			WaterChargeBean wBean = (WaterChargeBean) ob;
			tvName.setText(wBean.getAccountName());
			tvAccountId.setText("户号：" + wBean.getAccountId());
			tvAddr.setText("地址：" + wBean.getAccountAddress());
			if (wBean.getTotalMoney() != null && Float.parseFloat(wBean.getTotalMoney()) > 0) {

				tvmsg1.setText("费用：- " + wBean.getTotalMoney() + " 元");
				tvmsg1.setTextColor(Color.BLUE);
			} else {
				tvmsg1.setText("费用：无需缴费");

			}
			// Water rows have no second message line.
			tvmsg2.setVisibility(View.GONE);

		} else if (type == 2) {
			ivIcon.setBackgroundResource(R.drawable.living_fund_icon);
			ReservedFundBean rBean = (ReservedFundBean) ob;

			tvName.setText(rBean.getAccountName());
			tvAccountId.setText("户号：" + rBean.getAccountId());
			tvAddr.setText("公司：" + rBean.getCompany());
			// Fund rows show the balance as it is, without parsing or colouring.
			tvmsg1.setText("余额：" + rBean.getBalance() + " 元");
			tvmsg2.setText("银行：" + rBean.getBank());
		}
		return itemView;
	}

	/**
	 * Shows the wait dialog, then registers the listener before starting the load, so the result
	 * callback for this request reaches this activity.
	 */
	private void livingSearchByAccount(int type, LivingAccount lAccount) {

		showWaitDialog("正在查询请稍等...");

		WirelessMgr.getInstance().addListener(liveQueryListener);
		if (type == 0) {
			LivingMgr.getInstance().loadLivingElectricCharge(lAccount);
		} else if (type == 1) {
			LivingMgr.getInstance().loadLivingWaterCharge(lAccount);
		} else if (type == 2) {
			LivingMgr.getInstance().loadLivingReservdFund(lAccount);
		}
	}

	/**
	 * Electric needs both a name and an account number; if either is empty, only a toast appears
	 * and no query starts.
	 */
	private void livingElecQueryBySearchBtn() {

		String username = etUsername.getText().toString();
		String userAccount = etAccount.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userAccount)) {
			Toast.makeText(this, "请先输入电费帐户信息！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			LivingAccount lAccount = new LivingAccount();
			lAccount.setAccountName(username);
			lAccount.setAccountId(userAccount);
			livingSearchByAccount(0, lAccount);
		}

	}

	private void livingWaterQueryBySearchBtn() {

		String username = etUsername.getText().toString();
		String userAccount = etAccount.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(userAccount)) {
			Toast.makeText(this, "请先输入水费帐户信息！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			LivingAccount lAccount = new LivingAccount();
			lAccount.setAccountName(username);
			lAccount.setAccountId(userAccount);
			livingSearchByAccount(1, lAccount);
		}
	}

	/**
	 * Fund is queried by account number and ID card; the name field is not used.
	 */
	private void livingFundQueryBySearchBtn() {

		String userAccount = etAccount.getText().toString();
		String userId = etUserIdCard.getText().toString();
		if (TextUtils.isEmpty(userAccount) || TextUtils.isEmpty(userId)) {
			Toast.makeText(this, "请先输入公积金帐户信息！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			LivingAccount lAccount = new LivingAccount();
			lAccount.setAccountId(userAccount);
			lAccount.setIdCard(userId);
			livingSearchByAccount(2, lAccount);
		}
	}

	/**
	 * Checks electric, then fund, then water; if nothing is checked, no query runs.
	 */
	private void livingInfoQuery() {

		if (rbElec.isChecked()) {
			livingElecQueryBySearchBtn();
		} else if (rbFund.isChecked()) {
			livingFundQueryBySearchBtn();
		} else if (rbWater.isChecked()) {
			livingWaterQueryBySearchBtn();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnSearch:
			livingInfoQuery();
			break;

		case R.id.btn_living_reflush:
			reflushAllData();
			break;

		// Both add buttons clear the form, detach pending result listeners and show the form page.
		case R.id.btn_living_addaccount:
			etAccount.setText("");
			etUsername.setText("");
			etUserIdCard.setText("");
			WirelessMgr.getInstance().clearListener();
			vFlipper.setDisplayedChild(0);
			break;

		case R.id.btn_living_adduser:
			etAccount.setText("");
			etUsername.setText("");
			etUserIdCard.setText("");
			WirelessMgr.getInstance().clearListener();
			vFlipper.setDisplayedChild(0);

			break;

		}
	}

	/**
	 * Fires both for the button being unchecked and for the one being checked, and clears all
	 * fields either way. Each checked branch unchecks the other two, which re-enters this method
	 * with arg1 false and only clears the fields again. Fund swaps the username row for the
	 * ID-card row.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

		etAccount.setText("");
		etUserIdCard.setText("");
		etUsername.setText("");

		switch (arg0.getId()) {
		case R.id.rdelectric: {
			if (arg1) {
				rbWater.setChecked(false);
				rbFund.setChecked(false);
				findViewById(R.id.llayoutIdcard).setVisibility(View.GONE);
				findViewById(R.id.llayoutusername).setVisibility(View.VISIBLE);
				setCheckChangeInfo(R.string.living_help_elec, R.string.living_help0);
			}
		}
			break;

		case R.id.rdwater: {
			if (arg1) {
				rbElec.setChecked(false);
				rbFund.setChecked(false);
				findViewById(R.id.llayoutIdcard).setVisibility(View.GONE);
				findViewById(R.id.llayoutusername).setVisibility(View.VISIBLE);
				setCheckChangeInfo(R.string.living_help_water, R.string.living_help1);
			}
		}
			break;

		case R.id.rdfund: {
			if (arg1) {
				rbElec.setChecked(false);
				rbWater.setChecked(false);
				findViewById(R.id.llayoutusername).setVisibility(View.GONE);
				findViewById(R.id.llayoutIdcard).setVisibility(View.VISIBLE);
				setCheckChangeInfo(R.string.living_help_fund, R.string.living_help2);
			}
		}
			break;

		}

	}

	/**
	 * Sets the help title and help text from string resources for the selected type.
	 */
	private void setCheckChangeInfo(int titleID, int msgId) {
		((TextView) findViewById(R.id.tvhelpTitle)).setText(titleID);
		((TextView) findViewById(R.id.tvHelps)).setText(msgId);

	}

	/**
	 * Refreshes every stored account. onPreExecute swaps the list for a spinner on the UI thread;
	 * doInBackground calls reflushDataInfos2DB for each account in turn, electric then water then
	 * fund, writing results to the store. onPostExecute then rebuilds the rows from the store.
	 */
	private void reflushAllData() {

		AsyncTask<Void, Void, Void> at = new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				vFlipper.getChildAt(1).findViewById(R.id.flwait_linfo).setVisibility(View.VISIBLE);
				vFlipper.getChildAt(1).findViewById(R.id.svinfo).setVisibility(View.GONE);

			}

			@Override
			protected Void doInBackground(Void... params) {

				List<ElectricChargeBean> eList = LivingDBOperator.getInstance().queryElectricInfo();

				if (eList != null && eList.size() > 0) {
					for (ElectricChargeBean eBean : eList) {
						HttpLivingUtil.reflushDataInfos2DB(0, eBean);
					}
				}
				List<WaterChargeBean> wList = LivingDBOperator.getInstance().queryWaterInfo();
				if (wList != null && wList.size() > 0) {
					for (WaterChargeBean wBean : wList) {
						HttpLivingUtil.reflushDataInfos2DB(1, wBean);
					}
				}
				List<ReservedFundBean> rList = LivingDBOperator.getInstance().queryFundInfo();
				if (rList != null && rList.size() > 0) {
					for (ReservedFundBean reservedFundBean : rList) {
						HttpLivingUtil.reflushDataInfos2DB(2, reservedFundBean);
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				setInfoPage();
				vFlipper.getChildAt(1).findViewById(R.id.flwait_linfo).setVisibility(View.GONE);
				vFlipper.getChildAt(1).findViewById(R.id.svinfo).setVisibility(View.VISIBLE);

			}
		};
		at.execute();

	}

	/**
	 * Called from the LiveQueryRet callbacks. The detail view is reused across calls, so colours
	 * and visibility are reset before each fill. It stamps the type code on the bean and saves it,
	 * so every successful query adds or updates a stored account. It then dismisses the wait
	 * dialog and shows page 2.
	 */
	public void setDetialPage(int type, Object ob) {

		View dView = vFlipper.getChildAt(2);
		ImageView ivIcon = (ImageView) dView.findViewById(R.id.iv_living_dticon);
		TextView tvName = (TextView) dView.findViewById(R.id.tvusername);
		TextView tvAddr = (TextView) dView.findViewById(R.id.tvaddress);
		TextView tvinfo1 = (TextView) dView.findViewById(R.id.tvdinfo1);
		TextView tvinfo2 = (TextView) dView.findViewById(R.id.tvdinfo2);
		TextView tvinfo3 = (TextView) dView.findViewById(R.id.tvdinfo3);
		TextView tvinfo4 = (TextView) dView.findViewById(R.id.tvdinfo4);

		tvinfo1.setTextColor(Color.GRAY);
		tvinfo2.setTextColor(Color.GRAY);
		tvinfo3.setTextColor(Color.GRAY);
		tvinfo4.setTextColor(Color.GRAY);
		// Restored because a previous water or electric result may have hidden these lines.
		tvinfo4.setVisibility(View.VISIBLE);
		tvinfo3.setVisibility(View.VISIBLE);

		if (type == 0) {
			ivIcon.setBackgroundResource(R.drawable.living_elec_icon);
			ElectricChargeBean eBean = (ElectricChargeBean) ob;
			tvName.setText(eBean.getAccountName());
			tvAddr.setText("地址：" + eBean.getAccountAddress());
			tvinfo1.setText("户号：" + eBean.getAccountId());
			if (eBean.getQfje() != null && Float.parseFloat(eBean.getQfje()) > 0) {

				tvinfo2.setText("费用：- " + eBean.getQfje() + " 元");
				tvinfo2.setTextColor(Color.BLUE);
			} else {
				tvinfo2.setText("费用：无需缴费");

			}
			tvinfo3.setText("单位：" + eBean.getDwmc());

			tvinfo4.setVisibility(View.GONE);

			// The type code stored here matches the code deleteDlgSure later passes to
			// deleteLivingItem.
			eBean.setAccountType(0);
			LivingDBOperator.getInstance().saveElectricInfo(eBean);

		} else if (type == 1) {
			ivIcon.setBackgroundResource(R.drawable.living_water_icon);
			WaterChargeBean wBean = (WaterChargeBean) ob;
			tvName.setText(wBean.getAccountName());
			tvAddr.setText("地址：" + wBean.getAccountAddress());
			tvinfo1.setText("户号：" + wBean.getAccountId());
			if (wBean.getTotalMoney() != null && Float.parseFloat(wBean.getTotalMoney()) > 0) {

				tvinfo2.setText("费用：- " + wBean.getTotalMoney() + " 元");
				tvinfo2.setTextColor(Color.BLUE);
			} else {
				tvinfo2.setText("费用：无需缴费");

			}

			tvinfo3.setVisibility(View.GONE);
			tvinfo4.setVisibility(View.GONE);

			wBean.setAccountType(1);
			LivingDBOperator.getInstance().saveWaterInfo(wBean);

		} else if (type == 2) {
			ivIcon.setBackgroundResource(R.drawable.living_fund_icon);
			ReservedFundBean rBean = (ReservedFundBean) ob;

			tvName.setText(rBean.getAccountName());
			tvAddr.setText("公司：" + rBean.getCompany());
			tvinfo1.setText("户号：" + rBean.getAccountId());
			tvinfo2.setText("余额：" + rBean.getBalance() + " 元");
			tvinfo3.setText("月付：" + rBean.getMonthpay() + " 元");
			tvinfo4.setText("银行：" + rBean.getBank());

			rBean.setAccountType(2);
			LivingDBOperator.getInstance().saveFundInfo(rBean);
		}

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		vFlipper.setDisplayedChild(2);

	}

	/**
	 * Reuses one cancelable, indeterminate dialog; later calls only change the message and show it
	 * again.
	 */
	public void showWaitDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// Removes the listener so that load results are not delivered to a destroyed activity.
		WirelessMgr.getInstance().removeListener(liveQueryListener);
		super.onDestroy();
	}

	/**
	 * Back on the list page (1) falls through to the default behaviour. On the detail page (2) it
	 * detaches listeners and calls initView(0), giving the list or the form. On the form (0) it
	 * calls initView(1), giving the list or finishing. The handled cases return true to consume
	 * the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && vFlipper.getDisplayedChild() != 1) {
			if (vFlipper.getDisplayedChild() == 2) {
				WirelessMgr.getInstance().clearListener();
				initView(0);
				return true;
			} else if (vFlipper.getDisplayedChild() == 0) {
				initView(1);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Each ready callback forwards its bean to setDetialPage with the matching type code.
	 */
	private class LiveQueryRet extends WirelessMgrEvent {

		@Override
		public void OnWaterChargeReady(WaterChargeBean bean) {
			setDetialPage(1, bean);
		}

		@Override
		public void OnElectricChargeReady(ElectricChargeBean bean) {
			setDetialPage(0, bean);
		}

		@Override
		public void OnReservedFundReady(ReservedFundBean bean) {
			setDetialPage(2, bean);
		}

		/**
		 * Dismisses the wait dialog and shows the error message. OK clears every listener, so
		 * results arriving afterwards are ignored until the next search registers again.
		 */
		@Override
		public void OnLoadDataError(String msg) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			new AlertDialog.Builder(LivingActivity.this).setTitle(R.string.app_name).setMessage(msg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							WirelessMgr.getInstance().clearListener();

						}
					}).create().show();

		}
	}

}
