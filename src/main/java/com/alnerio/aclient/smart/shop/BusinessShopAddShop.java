/*
 * Lets the user add a new shop. The activity finds the device location, fetches the shop category
 * list, and only then builds the form of text rows and chooser rows. Background threads never
 * touch views directly. They report through the Handler with message codes: -1 and 0 show an error
 * toast and close the screen, 1 shows a no-data toast, 2 builds the form, and 3 means success and
 * closes the screen. Chooser rows keep the current selection in their view tag. The submit button
 * reads those tags and the text rows, validates them, and sends everything with the location
 * coordinates in a retried background request.
 */
package com.alnerio.aclient.smart.shop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.ReceiveListener;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.loc.AddrItem;
import com.alnerio.aclient.smart.loc.LocationMgr;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Vector;

import org.json.JSONException;

public class BusinessShopAddShop extends MActivity
{

	/**
	 * Set in onCreate and used by addChooserDialog and addSimpleView to inflate each form row.
	 */
	private LayoutInflater mInflater;
	private LocationMgr lMgr;
	/**
	 * Stays null until the location callback parses an address or the getAddressByCW fallback
	 * answers. Submit refuses to send while it is null, and the fallback leaves it at point (0, 0)
	 * when nothing usable is found.
	 */
	private AddrItem addrItem;

	/**
	 * Holds the category names in the same order as sortDatas, so one index chosen in the category
	 * dialog gives both the shown name and the matching code. The click guard checks that the two
	 * lengths match.
	 */
	private String[] foods_Array;
	private Vector<BusinessShopCategory> sortDatas;
	/**
	 * Rating labels shared by the environment, taste and service dialogs. They are loaded in
	 * onStart before the category fetch starts, so they are set by the time initUI runs.
	 */
	private String[] kou_wei_Array = null;
	/**
	 * Each chooser row stores its current choice in its tag. category1 holds the category code,
	 * category2 the subcategory text, and the three rating rows a numeric score string.
	 */
	private View category1_View;
	private View category2_View;
	private View kouwei_View;
	private View huangjing_View;
	private View fuwu_View;

	private View name_view;
	private View address_view;
	private View arean_view;
	private View transportation_view, phone_view;
	private EditText input_avag;
	private RatingBar leve_bar;
	private EditText comment;

	/**
	 * Replaced in onCreate by the handler that decodes the message codes.
	 */
	private Handler handler = new Handler();

	/**
	 * Sets up the header, starts locating and installs the message handler. The form itself is
	 * built later, when message 2 arrives after the categories load.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.businessshop_comment_shopbusiness_layout);

		View tempView = findViewById(R.id.top_head);
		Button left_bt = (Button) tempView.findViewById(R.id.left_button);
		left_bt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}

		});
		left_bt.setVisibility(View.VISIBLE);

		TextView head_title = (TextView) tempView.findViewById(R.id.head_text);
		head_title.setText("添加新的商户");

		// The location answer is used only once: the listener stops updates on first receipt, and
		// if the result cannot be parsed it falls back to getAddressByCW.
		lMgr = new LocationMgr(this, "detail");
		lMgr.startLocation(new ReceiveListener()
		{

			public void onReceive(String poi) {
				try
				{
					lMgr.stopLocation();
					addrItem = lMgr.parseAddr(poi);
					if (addrItem == null)
					{
						getAddressByCW(lMgr);
					}
				}
				catch (Exception e)
				{
					LogUtil.e("business.", "LocationException", e);
					Toast.makeText(BusinessShopAddShop.this,
							R.string.local_exception, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Created on the main thread in onCreate. The loader threads in getSortData, the
		// subcategory click and doSub send their results here, so view work and finish() run on
		// the UI thread.
		handler = new Handler()
		{

			public void handleMessage(Message msg) {
				switch (msg.what)
				{
					// -1 is sent on JSON parse failures and failed submissions. 0 is sent on an
					// interrupted sleep and by the category click guard. Both show the network
					// error and close the screen.
					case -1:
					{
						Toast.makeText(BusinessShopAddShop.this,
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					}

					case 0:
					{
						Toast.makeText(BusinessShopAddShop.this,
								R.string.network_exception, Toast.LENGTH_SHORT)
								.show();
						finish();
						break;
					}
					// The category or subcategory list came back empty. The screen stays open, so
					// the user can try again.
					case 1:
					{
						Toast.makeText(BusinessShopAddShop.this,
								R.string.catery_nodata_exception,
								Toast.LENGTH_SHORT).show();
						break;
					}

					// Sent once sortDatas and foods_Array are filled.
					case 2:
					{
						initUI();
						break;
					}
					// The server accepted the new shop.
					case 3:
					{
						finish();
						Toast.makeText(BusinessShopAddShop.this,
								R.string.addshop_successes, Toast.LENGTH_LONG)
								.show();
						break;
					}
					default:
					{
						break;
					}
				}
			}

		};
	}

	/**
	 * Fallback used when the received location string cannot be parsed. If no AddrItem comes back,
	 * it stores a placeholder at point (0, 0) and shows the location error, so submission can
	 * still go ahead with those coordinates.
	 */
	private void getAddressByCW(LocationMgr locationMgr) {
		locationMgr.getLocationByCW(new DataReadyInterface()
		{

			public void onDataReady(Object object) {
				boolean is_local_finish = true;
				if (object != null)
				{
					addrItem = (AddrItem) object;
					if (addrItem != null)
					{
						is_local_finish = false;
					}
				}
				if (is_local_finish)
				{
					addrItem = new AddrItem();
					addrItem.setPointx(0);
					addrItem.setPointy(0);
					Toast.makeText(BusinessShopAddShop.this,
							R.string.local_exception, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops any location request still running when the screen is destroyed.
		lMgr.stopLocation();
		super.onDestroy();
	}

	/**
	 * Runs on every start, but fetches categories only while none are held. Returning after a
	 * successful load does not rebuild the form, while a start after an empty result tries the
	 * fetch again.
	 */
	protected void onStart() {
		super.onStart();
		if (kou_wei_Array == null)
		{
			kou_wei_Array = getResources().getStringArray(
					R.array.shop_comment_chooser);
		}
		if (sortDatas == null || sortDatas.size() < 1)
		{
			getSortData();
		}
	}

	/**
	 * Tries the category list up to three times on a worker thread.
	 */
	private void getSortData() {
		new Thread()
		{

			public void run() {
				// The loop sleeps 500 ms after each empty answer, including the third, so a fully
				// empty result is reported after about 1.5 s of waiting.
				int count = 0;
				try
				{
					while (count < 3)
					{

						sortDatas = ShopMgr.getBusinessShopCategory();
						if (sortDatas != null && sortDatas.size() > 0)
						{
							break;
						}
						sleep(500);
						count++;
					}
					// foods_Array is derived by copying each category's name to the same index;
					// for example, three categories give a three-element name array.
					if (sortDatas != null && sortDatas.size() > 0)
					{
						int sl = sortDatas.size();
						foods_Array = new String[sl];
						for (int i = 0; i < sl; i++)
						{
							foods_Array[i] = sortDatas.get(i).getName();
						}
						handler.sendEmptyMessage(2);
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
				}
				catch (JSONException e)
				{

					LogUtil.e("business.", "paraseJsonException", e);
					handler.sendEmptyMessage(-1);
				}
				catch (InterruptedException e)
				{
					LogUtil.e("business.", "InterruptedException", e);
					handler.sendEmptyMessage(0);
				}
			}

		}.start();
	}

	/**
	 * Builds the form once the categories are known. Text rows go into chooser_button_bar, which
	 * is emptied first, and chooser rows go into chooser_dialog_bar. The three rating rows start
	 * hidden; the category choice shows the ones it needs.
	 */
	private void initUI() {
		leve_bar = (RatingBar) findViewById(R.id.leve_bar);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.chooser_button_bar);
		linearLayout.removeAllViews();
		name_view = addSimpleView("名称:", "", true);
		linearLayout.addView(name_view);
		address_view = addSimpleView("地址:", "", true);
		linearLayout.addView(address_view);
		arean_view = addSimpleView("地区:", "", true);
		linearLayout.addView(arean_view);
		transportation_view = addSimpleView("交通:", "", true);
		linearLayout.addView(transportation_view);
		// The phone row is created without its bottom border and switched to a phone keypad.
		phone_view = addSimpleView("电话:", "", false);
		EditText editText = (EditText) phone_view.findViewById(R.id.value);
		editText.setInputType(InputType.TYPE_CLASS_PHONE); // 键盘修改为数字键盘
		linearLayout.addView(phone_view);
		LinearLayout dialog_linearLayout = (LinearLayout) findViewById(R.id.chooser_dialog_bar);
		dialog_linearLayout.setVisibility(View.VISIBLE);
		category1_View = addChooserDialog("分类", "选择分类...", true);
		if (category1_View != null)
		{
			dialog_linearLayout.addView(category1_View);
			category1_View.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					// The selection handler below writes to category2_View, so it must exist. The
					// guard reports a missing list through message 0, which closes the screen.
					if (sortDatas == null
							|| sortDatas.size() <= 0
							|| foods_Array == null
							|| foods_Array.length != sortDatas.size()
							|| category2_View == null)
					{
						handler.sendEmptyMessage(0);
						return;
					}

					new AlertDialog.Builder(BusinessShopAddShop.this)
							.setTitle("类别选择")
							.setSingleChoiceItems(foods_Array, -1,
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (sortDatas != null
													&& sortDatas.get(which) != null)
											{
												String code = sortDatas.get(
														which).getCode();
												if (code != null)
												{
													// Every choice first hides all three rating rows,
													// then shows the ones that fit the code. "10" and
													// "55" show environment, taste and service. "50",
													// "60" and "20" show only the service row, each
													// under its own caption. Any other code shows none
													// of them and hides the subcategory row's border.
													huangjing_View
															.setVisibility(View.GONE);
													kouwei_View
															.setVisibility(View.GONE);
													fuwu_View
															.setVisibility(View.GONE);
													if (code.equals("10")
															|| code.equals("55"))
													{
														huangjing_View
																.setVisibility(View.VISIBLE);
														kouwei_View
																.setVisibility(View.VISIBLE);
														fuwu_View
																.setVisibility(View.VISIBLE);
														TextView textView = (TextView) fuwu_View
																.findViewById(R.id.inf_left_image);
														textView.setText("服务质量");
														category2_View
																.findViewById(
																		R.id.border_view)
																.setVisibility(
																		View.VISIBLE);
													}
													else if (code.equals("50"))
													{
														TextView textView = (TextView) fuwu_View
																.findViewById(R.id.inf_left_image);
														textView.setText("效果");
														category2_View
																.findViewById(
																		R.id.border_view)
																.setVisibility(
																		View.VISIBLE);
														fuwu_View
																.setVisibility(View.VISIBLE);
													}
													else if (code
															.equals("60"))
													{
														TextView textView = (TextView) fuwu_View
																.findViewById(R.id.inf_left_image);
														textView.setText("房间");
														category2_View
																.findViewById(
																		R.id.border_view)
																.setVisibility(
																		View.VISIBLE);
														fuwu_View
																.setVisibility(View.VISIBLE);
													}
													else if (code
															.equals("20"))
													{
														TextView textView = (TextView) fuwu_View
																.findViewById(R.id.inf_left_image);
														textView.setText("消费");
														category2_View
																.findViewById(
																		R.id.border_view)
																.setVisibility(
																		View.VISIBLE);
														fuwu_View
																.setVisibility(View.VISIBLE);
													}
													else
													{
														category2_View
																.findViewById(
																		R.id.border_view)
																.setVisibility(
																		View.GONE);
													}
												}
												// This code becomes the lookup key for subcategories
												// in category2's click handler.
												category1_View
														.setTag(""
																+ sortDatas
																		.get(which)
																		.getCode());
											}

											TextView textView = (TextView) category1_View
													.findViewById(R.id.center_msg);
											textView.setText(foods_Array[which]);

											// Changing the category clears the old subcategory
											// text and tag, so submit fails validation until a new
											// subcategory is picked.
											textView = (TextView) category2_View
													.findViewById(R.id.center_msg);
											textView.setText("选择分类...");
											category2_View.setTag(null);
											dialog.dismiss();
											// Unlocks the subcategory row.
											isClick = true;
										}
									}).setNegativeButton("取消", null).show();
				}

			});
		}

		category2_View = addChooserDialog("行业", "选择行业...", true);
		if (category2_View != null)
		{
			dialog_linearLayout.addView(category2_View);
			category2_View.findViewById(R.id.border_view).setVisibility(
					View.GONE);
			category2_View.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {
					// Ignores clicks until a category has been picked, because the key below comes
					// from category1's tag.
					if (!isClick)
					{
						return;
					}
					final String keys = (String) category1_View.getTag();
					// Uses the DataFactory subcategory map when it already holds this key.
					// Otherwise it loads the list from ShopMgr on a new thread.
					if (DataFactory.getInstance().getCategory2Datas() == null
							|| !DataFactory.getInstance().getCategory2Datas()
									.containsKey(keys))
					{
						new Thread()
						{

							public void run() {
								try
								{
									Vector<String> subcategoryDatas = ShopMgr
											.getSubcategory(keys);
									String[] category2_Datas = null;
									if (subcategoryDatas != null
											&& subcategoryDatas.size() > 0)
									{
										int sl = subcategoryDatas.size();
										category2_Datas = new String[sl];
										for (int i = 0; i < sl; i++)
										{
											category2_Datas[i] = subcategoryDatas
													.get(i);
										}
									}
									else
									{
										// An empty list reuses message 1 and shows no dialog.
										handler.sendEmptyMessage(1);
										return;
									}

									if (category2_Datas != null
											&& category2_Datas.length > 0)
									{
										final String[] category2_Datas_Final = category2_Datas;
										// The dialog is built through handler.post, so it is
										// created on the UI thread and not on the loader thread.
										handler.post(new Runnable()
										{

											public void run() {
												new AlertDialog.Builder(
														BusinessShopAddShop.this)
														.setTitle("选择分类")
														.setSingleChoiceItems(
																category2_Datas_Final,
																-1,
																new DialogInterface.OnClickListener()
																{
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		TextView textView = (TextView) category2_View
																				.findViewById(R.id.center_msg);
																		textView.setText(category2_Datas_Final[which]);
																		// The tag holds the subcategory text itself, which
																		// submit sends as category2_value.
																		category2_View
																				.setTag(""
																						+ category2_Datas_Final[which]);
																		dialog.dismiss();
																	}
																})
														.setNegativeButton("取消",
																null).show();
											}
										});
									}
								}
								catch (JSONException e)
								{
									LogUtil.e("business.", "paraseJsonException",
											e);
									handler.sendEmptyMessage(-1);
								}
							}
						}.start();
					}
					else
					{
						Vector<String> subcategoryDatas = DataFactory
								.getInstance().getCategory2Datas().get(keys);
						// An empty cached list does nothing, with no message shown.
						if (subcategoryDatas == null
								|| subcategoryDatas.size() <= 0)
						{
							return;
						}
						int sl = subcategoryDatas.size();
						final String[] category2_Datas = new String[sl];
						for (int i = 0; i < sl; i++)
						{
							category2_Datas[i] = subcategoryDatas.get(i);
						}
						new AlertDialog.Builder(BusinessShopAddShop.this)
								.setTitle("分类选择")
								.setSingleChoiceItems(category2_Datas, -1,
										new DialogInterface.OnClickListener()
										{
											public void onClick(
													DialogInterface dialog,
													int which) {
												TextView textView = (TextView) category2_View
														.findViewById(R.id.center_msg);
												textView.setText(category2_Datas[which]);
												category2_View.setTag(""
														+ category2_Datas[which]);
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null).show();
					}

				}
			});
		}
		// Rating rows start with the text "非常好" and tag "100". The tag changes only when the user
		// picks an item.
		huangjing_View = addChooserDialog("餐厅环境", "非常好", true);
		huangjing_View.setTag("100");
		huangjing_View.setVisibility(View.GONE);
		huangjing_View.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				new AlertDialog.Builder(BusinessShopAddShop.this)
						.setTitle("餐厅环境")
						.setSingleChoiceItems(kou_wei_Array, 0,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which) {
										TextView textView = (TextView) huangjing_View
												.findViewById(R.id.center_msg);
										textView.setText(kou_wei_Array[which]);
										// Environment score is 100 - (which * 10 + 1). Index 0
										// gives 99 and index 2 gives 79, while an untouched row
										// stays at 100.
										huangjing_View.setTag(""
												+ (100 - (which * 10 + 1))); // 赋值
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		dialog_linearLayout.addView(huangjing_View);

		kouwei_View = addChooserDialog("口味如何", "非常好", true);
		kouwei_View.setTag("100");
		kouwei_View.setVisibility(View.GONE);
		dialog_linearLayout.addView(kouwei_View);
		kouwei_View.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				new AlertDialog.Builder(BusinessShopAddShop.this)
						.setTitle("口味评价")
						.setSingleChoiceItems(kou_wei_Array, 0,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which) {
										TextView textView = (TextView) kouwei_View
												.findViewById(R.id.center_msg);
										textView.setText(kou_wei_Array[which]);

										// Taste uses an offset of 8 where environment uses 1:
										// index 0 gives 92 and index 1 gives 82.
										kouwei_View.setTag(""
												+ (100 - (which * 10 + 8)));
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// Created without a bottom border. Its caption is replaced per category in the category
		// dialog.
		fuwu_View = addChooserDialog("服务质量", "非常好", false);
		fuwu_View.setTag("100");
		fuwu_View.setVisibility(View.GONE);
		dialog_linearLayout.addView(fuwu_View);
		fuwu_View.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				new AlertDialog.Builder(BusinessShopAddShop.this)
						.setTitle("服务质量评价")
						.setSingleChoiceItems(kou_wei_Array, 0,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int which) {
										TextView textView = (TextView) fuwu_View
												.findViewById(R.id.center_msg);
										textView.setText(kou_wei_Array[which]);
										// Same scoring as taste: 100 - (which * 10 + 8).
										fuwu_View.setTag(""
												+ (100 - (which * 10 + 8)));
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// Average price per person, typed on a numeric keypad. It is sent as typed, with no check.
		input_avag = (EditText) findViewById(R.id.input_avag);
		input_avag.setInputType(InputType.TYPE_CLASS_NUMBER);
		input_avag.setHint(R.string.person_price);
		comment = (EditText) findViewById(R.id.aren);
		Button sub_bt = (Button) findViewById(R.id.sub_button);

		sub_bt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				// getAddressText reads the EditText of any simple row, not only the address row.
				final String name = getAddressText(name_view);
				final String address = getAddressText(address_view);
				final String arean = getAddressText(arean_view);
				String transportation = getAddressText(transportation_view);
				final String phone = getAddressText(phone_view);
				String avg_value = input_avag.getEditableText().toString();
				String comment_str = comment.getEditableText().toString();
				final String ategory1_value = (String) category1_View.getTag();
				final String category2_value = (String) category2_View.getTag();
				String kouwei_value = (String) kouwei_View.getTag();
				final String huangjing_value = (String) huangjing_View.getTag();
				final String fuwu_value = (String) fuwu_View.getTag();
				final String leve_bar_value = leve_bar.getRating() + "";

				// Checks run in a fixed order and stop at the first failure, each with its own
				// toast: rating, name, address, area, category, subcategory, environment, service.
				// Taste, price, comment and transportation are not checked.
				if (leve_bar_value == null
						|| "".equals(leve_bar_value.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "商户的评分不能为空!",
							Toast.LENGTH_SHORT).show();
				}
				else if (name == null || "".equals(name.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "商户名不能为空!",
							Toast.LENGTH_SHORT).show();
				}
				else if (address == null || "".equals(address.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "商户地址不能为空!",
							Toast.LENGTH_SHORT).show();
				}
				else if (arean == null || "".equals(arean.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "商户地区不能为空!",
							Toast.LENGTH_SHORT).show();
				}
				else if (ategory1_value == null
						|| "".equals(ategory1_value.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "选择商户所在的分类!",
							Toast.LENGTH_SHORT).show();
				}
				else if (category2_value == null
						|| "".equals(category2_value.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "选择商户所在的行业!",
							Toast.LENGTH_SHORT).show();
				}
				else if (huangjing_value == null
						|| "".equals(huangjing_value.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "商户所在的环境评论!",
							Toast.LENGTH_SHORT).show();
				}
				else if (fuwu_value == null
						|| "".equals(fuwu_value.trim()))
				{
					Toast.makeText(BusinessShopAddShop.this, "商户所在的服务评论!",
							Toast.LENGTH_SHORT).show();
				}
				else if (phone == null
						|| "".equals(phone.trim())
						|| phone.trim().length() == 11)
				{
					// Submission waits for a location result; while addrItem is null, only the
					// location error is shown.
					if (addrItem == null)
						Toast.makeText(BusinessShopAddShop.this,
								R.string.local_exception, Toast.LENGTH_SHORT).show();
					else
						doSub(name, address, arean, category2_value, phone, null,
								ategory1_value, avg_value, leve_bar_value,
								kouwei_value, huangjing_value, fuwu_value,
								comment_str, transportation);
				}
				else
				{
					Toast.makeText(BusinessShopAddShop.this, "商户的电话不正确!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Sends the new shop on a background thread. It calls ShopMgr.addShop up to three times with
	 * no delay between tries and stops at the first non-null result. Only a result whose trimmed
	 * code is "0" counts as success and sends message 3. A null result after three tries, or any
	 * other code, sends -1.
	 */
	private void doSub(final String name, final String address,
			final String arean, final String category2_value,
			final String phone, final String region,
			final String ategory1_value, final String avg_value,
			final String leve_bar_value, final String kouwei_value,
			final String huangjing_value, final String fuwu_value,
			final String comment_str, final String transportation) {
		new Thread()
		{
			public void run() {
				try
				{
					ShopInfoResult tempShopInfoResult = null;
					for (int count = 0; count < 3; count++)
					{

						// Coordinates are passed as strings, pointy first and then pointx.
						tempShopInfoResult = ShopMgr.addShop(name, address,
								arean, category2_value, "" + addrItem.getPointy(),
								"" + addrItem.getPointx(), phone, region,
								ategory1_value, avg_value, leve_bar_value,
								kouwei_value, huangjing_value, fuwu_value,
								comment_str, null, transportation);
						if (tempShopInfoResult != null)
						{
							break;
						}
					}
					if (tempShopInfoResult == null
							|| !tempShopInfoResult.getCode().trim()
									.equals("0"))
					{
						handler.sendEmptyMessage(-1);
						return;
					}
					handler.sendEmptyMessage(3);
				}
				catch (JSONException e)
				{
					LogUtil.e("business.", "paraseJSONException", e);
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Inflates one chooser row with a caption on the left and the current choice in the centre.
	 * Appending "" turns a null argument into the text "null" instead of failing. isShowBorder
	 * sets the row's border view to visible or gone.
	 */
	private View addChooserDialog(String left_text, String right_text,
			boolean isShowBorder) {
		View tempView = mInflater
				.inflate(R.layout.businessshop_comment_item, null);
		TextView textView = (TextView) tempView
				.findViewById(R.id.inf_left_image);
		textView.setText(left_text + "");
		textView = (TextView) tempView.findViewById(R.id.center_msg);
		textView.setText(right_text + "");
		if (!isShowBorder)
		{
			tempView.findViewById(R.id.border_view).setVisibility(View.GONE);
		}
		else
		{
			tempView.findViewById(R.id.border_view).setVisibility(
					View.VISIBLE);
		}
		return tempView;
	}

	/**
	 * Set true by the first category choice and never reset, so the subcategory row stays usable
	 * after that.
	 */
	private boolean isClick = false;

	/**
	 * Reads the EditText with id value inside a row made by addSimpleView; initUI uses it for
	 * every text row.
	 */
	private String getAddressText(View tempView) {
		EditText editText = (EditText) tempView.findViewById(R.id.value);
		return editText.getEditableText().toString();
	}

	/**
	 * Builds an editable text row: a caption plus an EditText filled with right_text. initUI
	 * passes "", so every field starts empty. The border flag works as in addChooserDialog.
	 */
	private View addSimpleView(String left_text, String right_text,
			boolean isShowBorder) {
		View tempView = mInflater.inflate(
				R.layout.businessshop_inf_error_inf_list_item, null);
		TextView name = (TextView) tempView.findViewById(R.id.name);
		name.setText(left_text + "");
		EditText value = (EditText) tempView.findViewById(R.id.value);
		value.setText(right_text + "");
		if (!isShowBorder)
		{
			tempView.findViewById(R.id.border_view).setVisibility(View.GONE);
		}
		else
		{
			tempView.findViewById(R.id.border_view).setVisibility(
					View.VISIBLE);
		}
		return tempView;
	}

}
