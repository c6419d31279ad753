/*
 * Shows one travel route's details and lets the user phone the agency or book the route. onCreate
 * builds the screen and a Handler, then starts a worker thread that runs getDataInf; that method
 * posts the detail request using Travel_Set's address and city IDs and stores the parsed
 * TravelInfo. A code-1 message makes the Handler call reSetData, which fills the header, builds
 * the agency line and phone button, and appends list rows for Travel_Way_Inf_Adapter. The booking
 * row opens createDialog, whose OK button hands the form to orderRolue; that method posts the
 * booking on another thread and reports back as a Toast through sendMessage codes, which the
 * Handler's switch matches.
 */
package com.alnerio.aclient.smart.ui.travel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.travel.bin.TravelInfo;
import com.alnerio.aclient.smart.travel.json.Json_Factory;
import com.alnerio.aclient.smart.ui.square.BaseActivity;
import com.alnerio.aclient.smart.ui.util.AlwaysMarqueeTextView;
import com.alnerio.aclient.smart.util.ListViewCache;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class Travel_Way_Inf_Page extends BaseActivity
{
	private Json_Factory json_Factory;

	private View.OnClickListener onClickListener;

	private ListView listView;

	private LayoutInflater mInflater;

	private ProgressDialog waitDlg;

	private TravelInfo travelInfo;

	/**
	 * Handler message codes for load failure, booking success and booking failure; they sit apart
	 * from the 0, 1 and 3 codes also handled.
	 */
	private final int ERROR = -1;

	private final int SUCCESSED = 8;

	private final int ORDER_ERROR = 9;

	private ImageView imageView;

	private Drawable cachedImage;

	// 图片缓存
	private ListViewCache listViewCache;

	/**
	 * Built once in onCreate; it keeps a reference to datas, so rows that reSetData appends later
	 * show up on the next refresh.
	 */
	private Travel_Way_Inf_Adapter travel_Way_Inf_Adapter;

	private Travel_Phone_Adapter travel_Phone_Adapter;

	/**
	 * Row models shared by reSetData, which appends to them, and by the list adapter, which reads
	 * the same Vector.
	 */
	private Vector<DataMode> datas = new Vector<DataMode>();

	// 跳转过来的ID
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Shown before each network thread starts (here and in orderRolue); every message the
		// Handler receives dismisses it first, so each thread must end by sending one.
		waitDlg = new ProgressDialog(this);
		waitDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitDlg.setMessage("联网中，请稍等 ");
		waitDlg.setIndeterminate(true);
		waitDlg.setCancelable(true);

		// 数据
		json_Factory = new Json_Factory();

		mInflater = LayoutInflater.from(this);

		setContentView(R.layout.travel_way_inf_layout);

		// 获取行程id
		id = getIntent().getExtras().getString("id");

		// 顶部摸块
		View top_Heand_View = findViewById(R.id.top_title_head);
		Button back_Button = (Button) top_Heand_View.findViewById(R.id.left_button);
		back_Button.setVisibility(View.VISIBLE);
		back_Button.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		((TextView) top_Heand_View.findViewById(R.id.head_text)).setText("线路详情");

		// 没用的ImageView
		top_Heand_View.findViewById(R.id.head_image).setVisibility(View.GONE);

		listView = (ListView) findViewById(R.id.simple_list);
		// 顶部的空白条
		findViewById(R.id.list_top_blank_bar).setVisibility(View.GONE);

		// 适配器
		travel_Way_Inf_Adapter = new Travel_Way_Inf_Adapter();
		listView.setAdapter(travel_Way_Inf_Adapter);

		// Handler
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (waitDlg != null)
				{
					waitDlg.dismiss();
				}
				switch (msg.what)
				{
					case 0:
						travel_Way_Inf_Adapter.notifyDataSetChanged();
						break;
					case 1:
						reSetData();
						break;
					case 3:
						if (cachedImage != null)
						{
							imageView.setImageDrawable(cachedImage);
						}
						else
						{
							imageView.setImageResource(R.drawable.life_three_test);
						}
						break;
					// A failed load closes the page and then shows the reason; the Toast still
					// shows because it uses the activity only as a context.
					case ERROR:
						Travel_Way_Inf_Page.this.finish();
						Toast.makeText(Travel_Way_Inf_Page.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					case SUCCESSED:
						Toast.makeText(Travel_Way_Inf_Page.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					// A booking failure keeps the page open, so the user can try again.
					case ORDER_ERROR://预定不成功

						Toast.makeText(Travel_Way_Inf_Page.this, (String) msg.obj, Toast.LENGTH_LONG).show();

						break;

					default:
						break;
				}
			}
		};

		waitDlg.show();
		// The detail request runs off the UI thread; its result reaches the screen only through
		// the code-1 message.
		new Thread()
		{
			public void run()
			{
				getDataInf(id);
			}
		}.start();

	}

	// 重新绘制部分
	public void reSetData()
	{
		// Runs on the UI thread after getDataInf has stored travelInfo. If travelInfo is null,
		// nothing is filled, but the adapter is still given datas.
		if (travelInfo != null)
		{
			View top_content = findViewById(R.id.three_top_content);
			// 填充
			String image_url = travelInfo.getImages();
			// Only a value containing "http" is fetched through the image cache; anything else,
			// including null, gets the placeholder drawable.
			if (image_url != null && image_url.indexOf("http")!=-1)
			{
				imageView = (ImageView) top_content.findViewById(R.id.three_top_pic);
				// The cache is made lazily once and released in onDestroy.
				if (listViewCache == null)
				{
					listViewCache = new ListViewCache(this);
				}
				listViewCache.setSimpleImage(image_url, imageView, R.drawable.life_three_test);
			}
			else
			{
				imageView = (ImageView) top_content.findViewById(R.id.three_top_pic);
				imageView.setImageResource(R.drawable.life_three_test);
			}

			// 标题
			if (travelInfo.getTitle() != null)
			{
				((AlwaysMarqueeTextView) top_content.findViewById(R.id.three_title)).setText(travelInfo.getTitle().trim());
				// 价格
				View price_part = top_content.findViewById(R.id.price_part);
				((TextView) price_part.findViewById(R.id.right_title)).setText(travelInfo.getPrice() + " 元/人");
				// 天数
				View day_part = top_content.findViewById(R.id.day_part);
				((TextView) day_part.findViewById(R.id.right_title)).setText(travelInfo.getDays() + "天");
				// 出发日期
				View date_part = top_content.findViewById(R.id.date_part);
				((TextView) date_part.findViewById(R.id.right_title)).setText("" + travelInfo.getTour_date());

			}

			// 旅行社
			StringBuffer buf = new StringBuffer();
			// Agency text is built as Jc-Bm: followed by the phones, e.g. Jc "ABC", Bm "Sales",
			// Tels "0571-1234" gives "ABC-Sales:0571-1234". The hyphen is added only when buf
			// already holds more than two characters. A blank Bm adds nothing. When Bm is null, Qc
			// and a colon follow Jc instead.
			if (travelInfo.getJc() != null)
			{
				buf.append(travelInfo.getJc());
			}
			if (travelInfo.getBm() != null)
			{

				if (buf.length() > 2)
				{
					if (!"".equals(travelInfo.getBm().trim()))
					{
						buf.append("-");
						buf.append(travelInfo.getBm());
						buf.append(":");
					}
				}
				else
				{
					if (!"".equals(travelInfo.getBm().trim()))
					{
						buf.append(travelInfo.getBm());
						buf.append(":");
					}
				}
			}
			else
			{
				if (travelInfo.getQc() != null)
				{
					buf.append(travelInfo.getQc());
					buf.append(":");
				}
			}
			if (travelInfo.getTels() != null && !"".equals(travelInfo.getTels().trim()))
			{
				buf.append(travelInfo.getTels());
			}

			// A result of three characters or fewer hides the agency line and leaves the phone
			// button without a listener.
			if (buf.length() > 3)
			{
				// The listener is made once and reads travelInfo at click time, so it always uses
				// the current route's phones.
				if (onClickListener == null)
				{
					onClickListener = new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 拔打电话
							String phones = travelInfo.getTels();
							if (phones != null)
							{
								phones = phones.trim();
								if (!"".equals(phones))
								{
									// Tels holds numbers split by "/". Each entry drops everything
									// up to its first colon. Short entries borrow the first
									// entry's prefix up to and including its hyphen. E.g.
									// "Tel:0571-88001234/88005678/13900000000" gives start_str
									// "0571-", so the list becomes 0571-88001234, 0571-88005678
									// and 13900000000. A Tels of only "/" splits to an empty
									// array, which the length check skips.
									String[] tempPhoneNumber = phones.split("/");
									if (tempPhoneNumber.length > 0)
									{
										String start_str = null;
										int index_0 = tempPhoneNumber[0].indexOf(":");
										if (index_0 != -1)
										{
											tempPhoneNumber[0] = tempPhoneNumber[0].substring(index_0 + 1, tempPhoneNumber[0].length());
										}
										// With no hyphen in the first entry, indexOf returns -1
										// and substring(0, 0) makes the prefix empty.
										if (tempPhoneNumber[0].indexOf("-") != 0)
										{
											start_str = tempPhoneNumber[0].substring(0, tempPhoneNumber[0].indexOf("-") + 1);
										}
										for (int i = 1; i < tempPhoneNumber.length; i++)
										{
											int tempIndex = tempPhoneNumber[i].indexOf(":");
											if (tempIndex != -1)
											{
												tempPhoneNumber[i] = tempPhoneNumber[i].substring(tempIndex + 1, tempPhoneNumber[i].length());
											}
											// Entries of exactly 11 characters, or ones with their
											// own hyphen, are left as they are.
											if (tempPhoneNumber[i].length() != 11 && tempPhoneNumber[i].indexOf("-") == -1)
											{
												tempPhoneNumber[i] = start_str + tempPhoneNumber[i];
											}
										}
										showPhoneDialog(tempPhoneNumber);
									}
								}
							}
						}
					};
				}
				top_content.findViewById(R.id.phone_button_order).setOnClickListener(onClickListener);

				((AlwaysMarqueeTextView) top_content.findViewById(R.id.travel_inf_message_agency)).setText(buf.toString());
			}
			else
			{
				top_content.findViewById(R.id.travel_inf_message_agency).setVisibility(View.GONE);
			}

			// TravelInfo 数据存入mode

			addData(R.drawable.travel_onfont, getString(R.string.travel_journey), travelInfo.getXc(), 0);
			addData(R.drawable.travel_specialty_introduces, getString(R.string.travel_introduce), travelInfo.getTs(), 0);
			addData(R.drawable.travel_explain, getString(R.string.travel_explain), travelInfo.getFy(), 0);
			addOrderBar();
		}
		travel_Way_Inf_Adapter.setData(datas);
	}

	@Override
	protected void onDestroy()
	{
		// 移除Activit
		ActivityMgr.getInstance().popActivity(this);
		// The image cache is released before the activity is torn down; it is nulled so reSetData
		// would build a fresh one.
		if (listViewCache != null)
		{
			listViewCache.destory();
			listViewCache = null;
		}
		super.onDestroy();

	}

	/**
	 * getItem and getItemId return placeholders; rows are read straight from datas_modes by
	 * position.
	 */
	private class Travel_Way_Inf_Adapter extends BaseAdapter
	{
		private Vector<DataMode> datas_modes;

		public void setData(Vector<DataMode> datas)
		{
			datas_modes = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return datas_modes != null ? datas_modes.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final DataMode tempDataMode = datas_modes.get(position);
			// Recycled views keep the last row's state, so each branch below sets the right icon
			// and message_inf visibility again.
			View view = (convertView == null) ? mInflater.inflate(R.layout.travel_way_inf_item, null) : convertView;
			final int itemPosition = position;
			// 填充数据
			if (tempDataMode != null)
			{
				View tempCountent_bar = view.findViewById(R.id.countent_bar);
				ImageView tempImageView = (ImageView) tempCountent_bar.findViewById(R.id.left_image);
				// 设置图片
				tempImageView.setImageResource(tempDataMode.getImage_url());
				// 设置标题
				TextView tempTextView = (TextView) tempCountent_bar.findViewById(R.id.message);
				tempTextView.setText("" + tempDataMode.getTitle());
				// Type 1 rows are action buttons that hide the message and run their listener. Any
				// other type expands and collapses.
				if (tempDataMode.getType() == 1)
				{ // 是个按钮
					((ImageView) view.findViewById(R.id.right_image)).setImageResource(R.drawable.life_list_more);
					view.findViewById(R.id.message_inf).setVisibility(View.GONE);
					tempCountent_bar.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 回调去实现具体的请求
							if (tempDataMode.getActionListener() != null)
							{
								tempDataMode.getActionListener().action();
							}
						}
					});

				}
				else
				{// 可点击 展开
					// Expanding works like an accordion: checking one row unchecks every other
					// row, so at most one message shows, and notifyDataSetChanged redraws them
					// all.
					tempCountent_bar.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// 设置数据状态
							if (tempDataMode.isCheck())
							{
								tempDataMode.setCheck(false);
								// 重新绘制
								notifyDataSetChanged();
							}
							else
							{
								tempDataMode.setCheck(true);
								// 重新绘制
								// 保证同时只有一个可以显示
								for (int i = 0; i < datas_modes.size(); i++)
								{
									if (i == itemPosition)
									{
										continue;
									}
									else
									{
										datas_modes.get(i).setCheck(false);
									}
								}
								notifyDataSetChanged();
							}
						}
					});

					// 显示与隐藏
					if (tempDataMode.isCheck())
					{
						tempDataMode.setCheck(true);
						if (tempDataMode.getType() == 0)
						{
							((ImageView) view.findViewById(R.id.right_image)).setImageResource(R.drawable.travel_selected_true);
							view.findViewById(R.id.message_inf).setVisibility(View.VISIBLE);
							TextView messageTextView = (TextView) view.findViewById(R.id.message_inf);
							messageTextView.setText(tempDataMode.getMessage());

						}
					}
					else
					{
						tempDataMode.setCheck(false);
						view.findViewById(R.id.message_inf).setVisibility(View.GONE);
						if (tempDataMode.getType() == 0)
						{
							((ImageView) view.findViewById(R.id.right_image)).setImageResource(R.drawable.travel_selected);
						}

					}

				}
			}

			return view;
		}

	}

	/**
	 * Lists the parsed phone numbers in the dialog; each row's button opens the dialer for its
	 * number.
	 */
	private class Travel_Phone_Adapter extends BaseAdapter
	{

		private String[] phone_number;

		public void setPhoneData(String[] phone_number)
		{
			this.phone_number = phone_number;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return phone_number != null ? phone_number.length : 0;
		}

		@Override
		public String getItem(int position)
		{
			return phone_number[position];
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.travel_phone_list_item, null);
			}
			// The number is trimmed before display and stored as the button's tag, so the click
			// handler reads it from the clicked view and not from position.
			final String tempPhone_number = getItem(position).trim();
			((TextView) convertView.findViewById(R.id.right_text)).setText(tempPhone_number);
			Log.e("电话号码：", "" + tempPhone_number);
			convertView.findViewById(R.id.phone).setTag(tempPhone_number);
			((Button) convertView.findViewById(R.id.phone)).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (String) v.getTag()));
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * A new ListView is inflated each time, but the one adapter is reused and given the new
	 * numbers.
	 */
	private void showPhoneDialog(String[] phone_number)
	{
		ListView convertView = (ListView) mInflater.inflate(R.layout.film_list, null);
		if (travel_Phone_Adapter == null)
		{
			travel_Phone_Adapter = new Travel_Phone_Adapter();
		}
		travel_Phone_Adapter.setPhoneData(phone_number);
		convertView.setAdapter(travel_Phone_Adapter);

		new AlertDialog.Builder(this).setTitle(R.string.travel_title_phone).setView(convertView)

		.setNegativeButton(getResources().getString(R.string.cancel), null).show();

	}

	// 添加数据
	private void addData(int image_url, String title, String message, int type)
	{
		DataMode tempDataMode = new DataMode();
		tempDataMode.setImage_url(image_url);
		tempDataMode.setTitle(title);
		tempDataMode.setMessage(message);
		tempDataMode.setType(type);
		// 把数据添加到List
		datas.add(tempDataMode);
	}

	/***
	 * 行程预定
	 */
	private void addOrderBar()
	{
		// The booking row has no message text; its type 1 makes the adapter treat it as a button
		// that opens the booking dialog.
		DataMode tempDataMode = new DataMode();
		tempDataMode.setImage_url(R.drawable.travel_order);
		tempDataMode.setTitle(getString(R.string.travel_order_title_inf));
		tempDataMode.setType(1);
		tempDataMode.setActionListener(new ActionListener()
		{
			@Override
			public void action()
			{
				createDialog();
			}
		});
		// 把数据添加到List
		datas.add(tempDataMode);

	}

	// 列表项数据
	private class DataMode
	{
		private int image_url;

		private String title;

		private String message;

		/**
		 * Expanded state for type 0 rows; the adapter reads and resets it on every redraw.
		 */
		private boolean isCheck = false;

		// 1 按钮 0 可展开
		private int type = 1;

		private ActionListener actionListener;

		public ActionListener getActionListener()
		{
			return actionListener;
		}

		public void setActionListener(ActionListener actionListener)
		{
			this.actionListener = actionListener;
		}

		public String getMessage()
		{
			return message;
		}

		public void setMessage(String message)
		{
			// Text is stored trimmed; blank text falls back to a string resource read through the
			// outer activity.
			if (message != null && !"".equals(message.trim()))
			{
				this.message = message.trim();
			}
			else
			{
				this.message = getResources().getString(R.string.no_information);
			}
		}

		public int getType()
		{
			return type;
		}

		public void setType(int type)
		{
			this.type = type;
		}

		public boolean isCheck()
		{
			return isCheck;
		}

		public void setCheck(boolean isCheck)
		{
			this.isCheck = isCheck;
		}

		public int getImage_url()
		{
			return image_url;
		}

		public void setImage_url(int image_url)
		{
			this.image_url = image_url;
		}

		public String getTitle()
		{
			return title;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}
	}

	/***
	 * 点击事件接口
	 * 
	 */
	public interface ActionListener
	{
		public void action();
	}

	private void createDialog()
	{
		// The order layout repeats one row layout, so each field is found by looking up name_value
		// inside its own row (see getEditText).
		View convertView = mInflater.inflate(R.layout.travel_order_layout, null);
		// 获取具体的 输入框
		final EditText userNmae = getEditText(convertView.findViewById(R.id.user_name_lay));
		final EditText userPhone = getEditText(convertView.findViewById(R.id.user_phone_lay));

		String phone_Number = WirelessApp.getInstance().getMobileNumber();

		// The phone field is pre-filled from the app's stored mobile number when it is not empty.
		if (!TextUtils.isEmpty(phone_Number))
		{
			userPhone.setText(phone_Number);
		}

		final EditText userDes = getEditText(convertView.findViewById(R.id.user_liuyan_lay));

		new AlertDialog.Builder(this).setTitle(R.string.travel_order_title_inf).setView(convertView).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// 获取信息
				String des = userDes.getEditableText().toString();
				// 要参团
				if (des == null || "".equals(des.trim()))
				{
					des = "我要参团";
				}
				// Name and phone are checked inside orderRolue, so the dialog closes even on
				// invalid input, and the error shows as a Toast.
				orderRolue(userNmae.getEditableText().toString(), userPhone.getEditableText().toString(), des);
				dialog.dismiss();
			}
		}).setNegativeButton(getResources().getString(R.string.cancel), null).show();
	}

	private EditText getEditText(View parent_view)
	{
		// Every input row uses the same name_value id, so the lookup must be scoped to its parent
		// row.
		return (EditText) parent_view.findViewById(R.id.name_value);
	}

	private void showMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	// 向服务器提交预定
	private void orderRolue(final String book_name, final String bookerPhone, final String bookDesc)
	{
		// Both name and phone must be non-blank; if the name is blank, its message shows and the
		// phone is not checked.
		if (book_name != null && !"".equals(book_name.trim()))
		{
			if (bookerPhone != null && !"".equals(bookerPhone.trim()))
			{
				waitDlg.show();

				new Thread()
				{
					public void run()
					{
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("lineid", String.valueOf(id)));
						// travelInfo is non-null here, because the booking row is only added when
						// the details loaded.
						params.add(new BasicNameValuePair("userid", String.valueOf(travelInfo.getUser_id())));
						params.add(new BasicNameValuePair("bookername", String.valueOf(book_name)));
						params.add(new BasicNameValuePair("bookerphone", String.valueOf(bookerPhone)));
						params.add(new BasicNameValuePair("bookdesc", String.valueOf(bookDesc)));
						// String concatenation turns a null static into the text "null" in the
						// request.
						params.add(new BasicNameValuePair("workcityid", "" + Travel_Set.workCityId));
						params.add(new BasicNameValuePair("cityid", "" + Travel_Set.cityId));
						HttpPost httpPost = Command.getHttpPost(Travel_Set.url, "travel.book.line", params);
						String result;
						try
						{
							result = NetworkUtilities.doHttpPost(httpPost);
							ResponseMsg ret = ResponseMsg.parse(result);
							// Only a response code of 0 counts as booked. Any other code, or any
							// exception in the request or parsing, sends ORDER_ERROR.
							if (ret.getCode() == 0)
							{
								sendMessage(SUCCESSED,getResources().getString(R.string.travel_order_successed));
							}else{
								sendMessage(ORDER_ERROR,getResources().getString(R.string.travel_order_fallesd));
							}
						}
						catch (Exception e)
						{
							sendMessage(ORDER_ERROR,getResources().getString(R.string.travel_order_fallesd));
						}

					}
				}.start();
			}
			else
			{
				showMessage(getResources().getString(R.string.travel_userPhone_not_null));
			}
		}
		else
		{
			showMessage(getResources().getString(R.string.travel_userName_not_null));
		}

	}

	/**
	 * Runs on the worker thread started in onCreate and always ends by sending exactly one
	 * message. A blank id sends ERROR without a request. An unparsable or empty response sends
	 * ERROR with no_date_message, and an exception sends ERROR with unuse_message, so every
	 * failure closes the page.
	 */
	private void getDataInf(String id)
	{
		if (id != null && !"".equals(id.trim()))
		{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("lineid", String.valueOf(id)));
			params.add(new BasicNameValuePair("workcityid", "" + Travel_Set.workCityId));
			params.add(new BasicNameValuePair("cityid", "" + Travel_Set.cityId));

			HttpPost httpPost = Command.getHttpPost(Travel_Set.url, "travel.line.detail", params);

			try
			{
				String message = NetworkUtilities.doHttpPost(httpPost);
				// travelInfo is written on this thread and read on the UI thread only after the
				// code-1 message arrives.
				travelInfo = json_Factory.getTravelnfoFromMessage(message);

				if (travelInfo != null)
				{
					sendMessage(1, null);
				}
				else
				{
					sendMessage(ERROR, getResources().getString(R.string.no_date_message));
				}

			}
			catch (Exception e)
			{
				sendMessage(ERROR, getResources().getString(R.string.unuse_message));
			}

		}
		else
		{
			sendMessage(ERROR, getResources().getString(R.string.unuse_message));
		}
	}

}
