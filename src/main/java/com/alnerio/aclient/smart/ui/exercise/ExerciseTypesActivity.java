/*
 * Builds a form screen from item templates fetched for one activity id, then sends the user's
 * answers back. onCreate reads the name, id, description and picture from the intent and passes
 * mHandler to the Exercise_Util picture and template requests. mHandler takes message code 10 for
 * a Bitmap, 11 for a template list and 12 for a submit response. setSubmitView adds one label and
 * one input widget per template and records each in temItems. doSubmit later reads those widgets
 * back into a single "name|value$name|value" string.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExerciseTypesActivity extends MActivity {
	private TextView tvTitle;

	private TextView tvDesc;

	private Button btnback;

	private Button btnSubmit;

	private LinearLayout layout;

	ViewGroup.LayoutParams lparams;

	private ImageView ivpic;

	private String acName;

	private String acId;

	private String acDesc;

	private String acacPic;

	Bitmap picbit = null;


	/**
	 * Maps item name to its widget record. Two templates with the same name leave only the last
	 * one here, so the earlier widget stays on screen but is never submitted. doSubmit walks this
	 * in HashMap order, not template order.
	 */
	public Map<String, ViewType> temItems = new HashMap<String, ViewType>();

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * the view updates below run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 10) {

				// Kept in a field so onDestroy can recycle it.
				picbit = (Bitmap) msg.obj;
				if (picbit != null) {
					ivpic.setVisibility(View.VISIBLE);
					ivpic.setImageBitmap(picbit);
					Log.v("ExercisePic",
							"w=" + picbit.getWidth() + "h=" + picbit.getHeight());
				}
			} else if (msg.what == 11) {

				// A null or empty list hides the whole form and the submit button.
				setSubmitView((List<HotItemTemplate>) msg.obj);
			} else if (msg.what == 12) {
				// The code 0 branch is empty, so the server message is shown whatever the code;
				// only a null response falls back to the fixed failure text.
				ResponseMsg rspMsg = (ResponseMsg) msg.obj;
				String retmsg = "";
				if (rspMsg != null) {
					if (rspMsg.getCode() == 0) {

					}
					retmsg = rspMsg.getMessage();
				} else {
					retmsg = "提交失败，请稍候再试！";
				}

				WirelessApp.getInstance().showToast(retmsg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exercise_types);

		// One shared params object for every label and top-level widget: full width, wrap-content
		// height.
		lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		ivpic = (ImageView) findViewById(R.id.ivpic);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvDesc = (TextView) findViewById(R.id.tvdesc);

		btnSubmit = (Button) findViewById(R.id.btnsubmit);
		layout = (LinearLayout) findViewById(R.id.layout);

		btnback = (Button) findViewById(R.id.buttonback);

		// Missing extras come back null, which TextUtils.isEmpty treats as empty.
		acName = getIntent().getStringExtra("ACNAME");
		acId = getIntent().getStringExtra("ACID");
		acDesc = getIntent().getStringExtra("ACDESC");
		acacPic = getIntent().getStringExtra("ACPIC");

		if (!TextUtils.isEmpty(acName)) {
			tvTitle.setText(acName);
		}
		if (!TextUtils.isEmpty(acDesc)) {
			tvDesc.setText(acDesc);
		}else{
			tvDesc.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(acacPic)) {
			Exercise_Util.getImageFromSever(acacPic, mHandler);
		}else{
			ivpic.setVisibility(View.GONE);
		}

		// The template request goes out even when acId is null.
		Exercise_Util.getHETemplates(Exercise_Url.url, acId, mHandler);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				doSubmit();
			}
		});

		btnback.setVisibility(View.GONE);// 隐去返回的按钮
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener stays attached although the button is hidden, so making it visible
				// restores finish().
				finish();
			}
		});
	}

	/**
	 * Adds one label per template, then the widget for its type code: 0 text field, 1 checkboxes,
	 * 2 spinner, 3 radio group. subviewNum records how many option children the widget holds, and
	 * doSubmit uses it to index them.
	 */
	private void setSubmitView(List<HotItemTemplate> obj) {
		if (obj == null || obj.isEmpty()) {
			layout.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
		} else {
			int len = obj.size();
			for (int i = 0; i < len; i++) {
				HotItemTemplate template = obj.get(i);
				ViewType vType = new ViewType();
				TextView label = new TextView(this);
				label.setTextColor(Color.BLACK);
				// Size is 14 scaled pixels; the platform applies the screen density.
				label.setTextSize(14);
				label.setText(template.getItemName());
				layout.addView(label, lparams);

				int ttype = template.getItemType();
				vType.setType(ttype);

				switch (ttype) {
				case 1:// 多选框
					// The pattern is an escaped pipe, because a bare "|" is regex alternation. For
					// example "A|B|C" gives three options, laid out vertically since there are
					// more than two. Trailing empty options are dropped by split.
					String[] value = template.getItemValue().split("\\u007C");

					LinearLayout llaout = new LinearLayout(this);
					if (value != null && value.length > 2) {// 如果多于两项，则以竖排显示
						llaout.setOrientation(LinearLayout.VERTICAL);
					} else {
						llaout.setOrientation(LinearLayout.HORIZONTAL);
					}

					for (String str : value) {
						CheckBox cbtn = new CheckBox(this);
						cbtn.setText(str);
						cbtn.setTextSize(14);
						cbtn.setTextColor(Color.BLUE);
						llaout.addView(cbtn, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
					layout.addView(llaout, lparams);
					vType.setView(llaout);
					// doSubmit uses this as its getChildAt bound, so it must equal the number of
					// checkboxes added.
					vType.setSubviewNum(value.length);
					break;
				case 0:
					EditText eText = new EditText(this);
					eText.setBackgroundResource(R.drawable.living_et_sel);
					eText.setPadding(10, 3, 10, 3);
					layout.addView(eText, lparams);
					vType.setView(eText);
					vType.setSubviewNum(1);
					break;
				case 3:
					String[] rds = template.getItemValue().split("\\u007C");
					if (rds != null) {
						RadioGroup rGroup = new RadioGroup(this);
						if (rds != null && rds.length > 2) {
							rGroup.setOrientation(LinearLayout.VERTICAL);
						} else {
							rGroup.setOrientation(LinearLayout.HORIZONTAL);
						}
						int iLen = rds.length;
						for (int k = 0; k < iLen; k++) {
							String str = rds[k];
							RadioButton rbtn = new RadioButton(this);
							// Ids are the index within this group, 0 to n-1.
							rbtn.setId(k);
							rbtn.setText(str);
							rbtn.setTextSize(14);
							rbtn.setTextColor(Color.BLUE);
							if (k == 0) {
								// With the first option preselected, every radio item submits a
								// value even if the user never touches it.
								rbtn.setChecked(true);
							}
							rGroup.addView(rbtn, k, new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						layout.addView(rGroup, lparams);
						vType.setView(rGroup);
						vType.setSubviewNum(rds.length);
					}

					break;
				case 2:
					String[] droplist = template.getItemValue().split("\\u007C");
					Spinner spinner = new Spinner(ExerciseTypesActivity.this);
					layout.addView(spinner, lparams);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							this, android.R.layout.simple_spinner_item,
							droplist);
					adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
					spinner.setAdapter(adapter);
					// Preselects the first option, so the spinner always has a selected item.
					spinner.setSelection(0);
					vType.setView(spinner);
					vType.setSubviewNum(1);
					break;

				}
				temItems.put(template.getItemName(), vType);
			}
		}

	}

	/**
	 * Example: a text field "Age" holding "30" and checkboxes "Pets" with Cat and Dog checked give
	 * "Age|30$Pets|Cat,Dog", in map order. An empty text field stops the whole submit with a
	 * toast, and nothing is sent.
	 */
	private void doSubmit() {
		// Nothing to send before the template list has loaded.
		if (temItems.isEmpty()) {
			return;
		}

		StringBuffer params = new StringBuffer();
		// 遍历所有的模板的值，组合成字符串
		// 拼接的格式为：名称|值$名称|值

		Set<String> skmap = temItems.keySet();
		for (String skey : skmap) {
			params.append(skey).append("|");
			ViewType vType = temItems.get(skey);
			if (vType != null) {
				switch (vType.getType()) {
				case 1:
					List<String> labels = new ArrayList<String>();
					LinearLayout llLayout = (LinearLayout) vType.getView();
					int copiesNum = vType.getSubviewNum();
					for (int i = 0; i < copiesNum; i++) {
						CheckBox cBox = (CheckBox) llLayout.getChildAt(i);
						if (cBox.isChecked()) {
							labels.add(cBox.getText().toString().trim());
						}
					}
					String cb = "";
					// Joins checked labels with commas and no trailing comma; with none checked
					// the value is empty, giving "Pets|".
					for (int t = 0; t < labels.size(); t++) {
						if (t == labels.size() - 1) {
							cb += labels.get(t);
						} else {
							cb += labels.get(t) + ",";
						}
					}
					params.append(cb);

					break;
				case 0:
					String value = ((EditText) vType.getView()).getText()
							.toString();
					if (!TextUtils.isEmpty(value)) {
						params.append(value);
					} else {// 校验数据是否为空，如果为空则不能提交
						WirelessApp.getInstance().showToast("您还有未填信息，赶紧完善它吧！");
						// Returning here discards everything built so far, so nothing is sent.
						return;

					}

					break;
				case 3:
					RadioGroup rGroup = (RadioGroup) vType.getView();

					int rcopiesNum = vType.getSubviewNum();
					for (int i = 0; i < rcopiesNum; i++) {
						RadioButton rBox = (RadioButton) rGroup.getChildAt(i);
						// Appends only the first checked button's text; a RadioGroup allows one
						// checked button at a time.
						if (rBox.isChecked()) {
							params.append(rBox.getText());
							break;
						}
					}

					break;
				case 2:
					Spinner spinner = (Spinner) vType.getView();
					// The cast holds because the adapter was built from a String array.
					params.append((String) spinner.getSelectedItem());

					break;
				}
			}
			params.append("$");
		}
		// Every item appends "$", including the last; this cuts off the final one. temItems is
		// non-empty here, so lastIndexOf always finds a "$".
		String paramstr = params.substring(0, params.lastIndexOf("$"))
				.toString();
		Exercise_Util.sendTemplatesData(Exercise_Url.url, acId, paramstr,
				mHandler);
		LogUtil.d("WirelessCity", "template parameters: " + paramstr);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmap and clears the field so it is not reused after the activity ends.
		if (picbit != null && !picbit.isRecycled()) {
			picbit.recycle();
			picbit = null;
		}
	}

	/**
	 * Holds one template's widget, its type code and its option count, which is what doSubmit
	 * needs to read the answer back.
	 */
	class ViewType {
		private View view;
		private int type;
		private int subviewNum;

		public int getSubviewNum() {
			return subviewNum;
		}

		public void setSubviewNum(int subviewNum) {
			this.subviewNum = subviewNum;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}
	}

}
