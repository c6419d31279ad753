/*
 * Looks up a water account by number and password and shows the bills it returns. A click runs the
 * lookup in an AsyncTask; on success the account lines are filled, the result views are shown and
 * the current-period tab is selected. After that, each tab change redraws the bill list from the
 * stored result through showBills, with no new lookup. showBills splits the chosen bill string
 * into bills and fields and inflates one row per bill, labelling the fields in order. The module
 * URL from the launching intent is written into a static field of HttpLivingUtil before any lookup
 * runs.
 */
package com.alnerio.aclient.smart.ui.living;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.living.HttpLivingUtil;
import com.alnerio.aclient.smart.living.ZjgWaterBean;
import com.alnerio.aclient.smart.main.MActivity;

/**
 * 张家港水费查询：户号和密码查询，按本期、欠费、往期显示账单。
 * 账单串中多张账单以 "#" 分隔，一张账单的各项以 "," 分隔，依次对应 BILL_LABELS。
 */
public class LivingZJGActivity extends MActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Text views of one bill row, in the same order as BILL_LABELS: field i of a bill goes into
	 * BILL_IDS[i] behind the label BILL_LABELS[i].
	 */
	private static final int[] BILL_IDS = { R.id.tvy1, R.id.tvy2, R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3,
			R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7 };
	private static final String[] BILL_LABELS = { "账单月份：", "应缴金额：", "上期读数：", "本期读数：", "用水量：", "水费：",
			"污水处理费：", "违约金：", "抄表日期：", "缴费状态：" };
	/**
	 * Views that stay hidden until a lookup succeeds: the tab group, the three account lines, the
	 * summary line and the bill container.
	 */
	private static final int[] RESULT_IDS = { R.id.zjgrg, R.id.tvi0, R.id.tvi1, R.id.tvi2, R.id.tvi3, R.id.llayout_zw };

	private EditText etAccount;
	private EditText etPsw;
	private RadioGroup rgBills;
	private LinearLayout lLayoutBills;
	private ProgressDialog dialog;
	private ZjgWaterBean wBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjg_living_account);
		// Stored in a static field shared with HttpLivingUtil instead of being passed with each
		// call.
		HttpLivingUtil.moduleUrl = getIntent().getStringExtra("module_url");

		etAccount = (EditText) findViewById(R.id.etzwk);
		etPsw = (EditText) findViewById(R.id.etpswzjg);
		rgBills = (RadioGroup) findViewById(R.id.zjgrg);
		lLayoutBills = (LinearLayout) findViewById(R.id.llayout_zw);
		findViewById(R.id.btnSearchzj).setOnClickListener(this);
		rgBills.setOnCheckedChangeListener(this);

		CheckBox cbShow = (CheckBox) findViewById(R.id.cboxzj);
		cbShow.setText("显示密码");
		cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				etPsw.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
		// The results stay hidden until onPostExecute has something to show.
		setResultVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The account number is trimmed, but the password is used exactly as typed, spaces
		// included.
		final String account = etAccount.getText().toString().trim();
		final String psw = etPsw.getText().toString();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(psw)) {
			Toast.makeText(this, "请先输入水费帐户信息！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The dialog can be cancelled, but cancelling it only closes the dialog; the task keeps
		// running and still fills the views when it finishes.
		dialog = ProgressDialog.show(this, null, "正在查询请稍等...", true, true);
		new AsyncTask<Void, Void, ZjgWaterBean>() {
			@Override
			protected ZjgWaterBean doInBackground(Void... params) {
				return HttpLivingUtil.getZjgWaterBeanbyHttp(account, psw);
			}

			@Override
			protected void onPostExecute(ZjgWaterBean result) {
				// The dialog may already be gone if the user cancelled it.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// A null result only shows a toast; any earlier result and its views stay as they
				// were.
				if (result == null) {
					Toast.makeText(LivingZJGActivity.this, "查询失败！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Kept so that tab changes can redraw the bills without a new lookup.
				wBean = result;
				((TextView) findViewById(R.id.tvi0)).setText("户号：" + wBean.getAccountId());
				((TextView) findViewById(R.id.tvi1)).setText("户名：" + wBean.getAccountName());
				((TextView) findViewById(R.id.tvi2)).setText("地址：" + wBean.getAccountAddress());
				setResultVisibility(View.VISIBLE);
				// check does not call the listener when this tab is already checked, so showBills
				// is also called directly. When check does call the listener, the list is drawn
				// twice, and removeAllViews in showBills keeps the rows from doubling.
				rgBills.check(R.id.rdzwdq);
				showBills(R.id.rdzwdq);
			}
		}.execute();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Tab changes before the first successful lookup are ignored, because there is nothing to
		// show yet.
		if (wBean != null) {
			showBills(checkedId);
		}
	}

	private void showBills(int checkedId) {
		TextView tvSum = (TextView) findViewById(R.id.tvi3);
		String bills;
		// Any id other than the arrears and past tabs, including the current-period tab, shows the
		// current bill.
		if (checkedId == R.id.rdzwqf) {
			tvSum.setText("欠费账单：" + wBean.getFeezdfs() + " 份  合计：" + wBean.getFeezje() + " 元");
			bills = wBean.getFeezd();
		} else if (checkedId == R.id.rdzwqw) {
			tvSum.setText("往期账单：" + wBean.getPastzdfs() + " 份");
			bills = wBean.getPastzd();
		} else {
			tvSum.setText("本期账单");
			bills = wBean.getCurrentzd();
		}
		// Clears the rows of the previous tab before the new ones are added.
		lLayoutBills.removeAllViews();
		// Empty pieces are skipped: "#a,b##c" splits into "", "a,b", "" and "c", which gives two
		// rows.
		for (String bill : bills.split("#")) {
			if (TextUtils.isEmpty(bill)) {
				continue;
			}
			View item = LayoutInflater.from(this).inflate(R.layout.zjg_wateritem, null);
			String[] values = bill.split(",");
			// Fields beyond the ten views are dropped, and missing fields leave their views as
			// inflated; a bill with two fields fills only the month and the amount due.
			for (int i = 0; i < values.length && i < BILL_IDS.length; i++) {
				((TextView) item.findViewById(BILL_IDS[i])).setText(BILL_LABELS[i] + values[i]);
			}
			lLayoutBills.addView(item);
		}
	}

	private void setResultVisibility(int visibility) {
		for (int id : RESULT_IDS) {
			findViewById(id).setVisibility(visibility);
		}
	}
}
