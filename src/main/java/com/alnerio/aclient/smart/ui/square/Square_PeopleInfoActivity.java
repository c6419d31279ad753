/*
 * Hosts a personal-info screen that swaps between a login form, a registration form, a home panel
 * of post counts and a list of posts, showing one at a time. viewContainer records the order
 * panels were shown, so the back buttons can return to the previous one. Network work
 * (verification image, login, registration, post lists, logout) runs on new threads through one
 * shared HttpClient. Each result comes back as a code passed to sendMessage that matches a case of
 * handler, which updates the views. Login and registration controls are wired the first time their
 * panel is shown, and each showing fetches a new verification image. A post list can only be
 * requested after user_Person_Inf is filled, because the home rows check its counts first.
 */
package com.alnerio.aclient.smart.ui.square;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_bin.Person_Inf;
import com.alnerio.aclient.smart.square.square_bin.Result;
import com.alnerio.aclient.smart.square.square_bin.User;
import com.alnerio.aclient.smart.square.square_json.Json_DatasMode;
import com.alnerio.aclient.smart.square.square_json.Json_Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class Square_PeopleInfoActivity extends BaseActivity {

	private LayoutInflater mInflater;

	/**
	 * Status values sent as the status parameter when a home row requests its post list.
	 */
	private final int square_assess = 0;
	private final int square_reject = 1;
	private final int square_pass = 2;

	private View square_three_home_view;
	private View square_three_head_top;
	private View square_three_person_content;
	private View square_assess_View;
	private View square_reject_View;
	private View square_pass_View;
	/**
	 * Row labels read from string resources in init, before initHomeData builds the rows that
	 * display them.
	 */
	private String square_assess_count_title;
	private String square_reject_count_title;
	private String square_pass_count_title;

	private View login_view;
	private View reg_view;
	/**
	 * Login form fields, assigned the first time login_view is shown; a non-null
	 * login_view_login_button marks that this wiring is done.
	 */
	private EditText login_user_name;
	private EditText login_pw;
	private Button login_view_reg_button;
	private Button login_view_login_button;
	private EditText login_verif;

	/**
	 * Registration form fields, assigned the first time reg_view is shown; a non-null
	 * reg_view_reset_button marks that this wiring is done.
	 */
	private EditText user_name;
	private EditText pw;
	private EditText re_pw;
	private EditText email;
	private EditText verif;
	private Button reg_view_reg_button;
	private Button reg_view_reset_button;

	private ImageView valiteImage;
	/**
	 * Last fetched verification image, written by a worker thread and set into whichever ImageView
	 * showImage selects.
	 */
	private Bitmap valiteBitmap;

	private View pushView;
	private View collectView;
	private ListView collectListView;
	/**
	 * Created on the first showing of collectView; handler relies on that showing happening before
	 * it calls setDataMode.
	 */
	private SortAdapter sortAdapter;

	/**
	 * Message codes handled by handler; ERROR carries a String reason in obj. Code 0 is used
	 * directly for a loaded verification image.
	 */
	private final int ERROR = -1;
	private final int REGISTER_SUCCESSED = 4;
	private final int LOGIN_SUCCESSED = 1;
	private final int SQUARE_A_P_R_SUCCESSED = 2;
	private final int USER_EXIT = 3;

	/**
	 * Shared by every request. A DefaultHttpClient keeps a cookie store, so cookies set by one
	 * response, such as the verification image, go out with later login, registration and info
	 * requests. loginOut replaces it after a successful logout.
	 */
	private HttpClient httpClient = new DefaultHttpClient();

	/**
	 * Panels in the order they were last shown, newest last; hoideCurrentView pops the top to go
	 * back.
	 */
	private Vector<View> viewContainer = new Vector<View>();

	/**
	 * Post list from the last getUserInf call; the list item click handler indexes into it by
	 * position.
	 */
	private Vector<DatasMode> square_datas;

	private ImageView login_ValiteImage;

	/**
	 * Which ImageView gets the next verification bitmap: 0 is the login form, 1 is the
	 * registration form. At -1, before either form is shown, handler ignores the bitmap.
	 */
	private int showImage = -1;

	/**
	 * Starts false, so init opens on the login panel; handler sets it on login or registration and
	 * clears it on exit.
	 */
	private boolean isLogin = false;

	/**
	 * Filled by login on a worker thread and read on the UI thread by handler and the home row
	 * clicks; null until a login response parses.
	 */
	private Person_Inf user_Person_Inf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.square_person_main);
		mInflater = LayoutInflater.from(this);
		init();
	}

	private void init() {
		square_assess_count_title = this
				.getResources().getString(R.string.square_assess_count);
		square_reject_count_title = this
				.getResources().getString(R.string.square_reject_count);
		square_pass_count_title = this
				.getResources().getString(R.string.square_pass_count);

		square_three_home_view = this
				.findViewById(R.id.square_three_home);

		square_three_head_top = square_three_home_view
				.findViewById(R.id.top_title_head);

		square_three_person_content = square_three_home_view
				.findViewById(R.id.person_home_content);

		login_view = this
				.findViewById(R.id.login);
		reg_view = this
				.findViewById(R.id.register);

		collectView = this
				.findViewById(R.id.collect);
		pushView = this
				.findViewById(R.id.push);

		// collectView's header is configured once here by reSetPushHead; pushView's header is
		// configured each time it is shown.
		reSetTopHead(square_three_head_top);

		initHomeData(square_three_person_content);

		reSetLoginHead(login_view);
		reSetOtherHead(reg_view, "欢迎用户注册");

		reSetPushHead(collectView);

		// isLogin is still false here, so the login panel is shown, which wires its form and
		// starts the first verification image download.
		if (isLogin) {
			showView(square_three_home_view);
		} else {
			showView(login_view);
		}

		// Handles the codes passed to sendMessage on the thread that created it, so the network
		// methods running on worker threads never touch views directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ERROR:
					hideProgressDialog();
					Toast.makeText(Square_PeopleInfoActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					break;
				case LOGIN_SUCCESSED:
					// The counts come from user_Person_Inf, which login stores before it sends
					// this code.
					isLogin = true;
					hideProgressDialog();
					if (null != user_Person_Inf) {
						resetHomeData(user_Person_Inf);
					}
					showView(square_three_home_view);
					break;
				case REGISTER_SUCCESSED:
					hideProgressDialog();
					Toast.makeText(Square_PeopleInfoActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					// A freshly constructed Person_Inf replaces any previous user's info, so the
					// home rows show counts from that new object rather than from a prior login.
					isLogin = true;
					user_Person_Inf = new Person_Inf();
					resetHomeData(user_Person_Inf);
					showView(square_three_home_view);
					break;
				case SQUARE_A_P_R_SUCCESSED:
					// collectView must be shown first, because that showing creates sortAdapter
					// when it does not exist yet; the next line needs it non-null.
					showView(collectView);
					sortAdapter.setDataMode(square_datas);
					break;
				case USER_EXIT:
					isLogin=false;
					Toast.makeText(Square_PeopleInfoActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					showView(login_view);
					break;
				// Case 0 falls through to default, which only breaks.
				case 0:
					// verification image loaded
					if (null != valiteBitmap) {
						if (showImage == 0) {
							login_ValiteImage.setImageBitmap(valiteBitmap);
						} else if (showImage == 1) {
							valiteImage.setImageBitmap(valiteBitmap);
						}
					}
				default:
					break;
				}
			}
		};
	}

	/**
	 * Sets up the home panel header: the right button is made visible with fixed text and opens a
	 * dialog through show_Dialog, and the head image is hidden.
	 */
	private void reSetTopHead(View tempView) {
		View head_top = tempView.findViewById(R.id.top_title_head);
		Button login_Button = (Button) head_top
				.findViewById(R.id.right_button);
		login_Button.setVisibility(View.VISIBLE);
		login_Button.setText("退出");
		login_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				show_Dialog("提示", "确定退出此账户！");
			}
		});
		View head_imageView = tempView
				.findViewById(R.id.head_image);
		head_imageView.setVisibility(View.GONE);
	}

	@Override
	public void exitDo() {
		new Thread(){
			@Override
			public void run() {
				try {
					loginOut();
				} catch (Exception e) {
					sendMessage(ERROR, e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Used for the registration panel: sets the title text and makes the left button go back one
	 * panel via hoideCurrentView.
	 */
	private void reSetOtherHead(View tempView,String message) {
		View temp_Sort_One_Top = tempView.findViewById(R.id.top_title_head);
		TextView top_title_message = (TextView) temp_Sort_One_Top
				.findViewById(R.id.head_text);
		top_title_message.setText("" + message);
		Button return_Button = (Button) temp_Sort_One_Top
				.findViewById(R.id.left_button);
		return_Button.setVisibility(View.VISIBLE);
		return_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hoideCurrentView();
			}
		});
		View head_imageView = tempView
				.findViewById(R.id.head_image);
		head_imageView.setVisibility(View.GONE);
	}

	/**
	 * The login panel is the root panel, so its back button is hidden and only the title is set.
	 */
	private void reSetLoginHead(View tempView) {
		View temp_Sort_One_Top = tempView.findViewById(R.id.top_title_head);
		Button return_Button = (Button) temp_Sort_One_Top
				.findViewById(R.id.left_button);
		return_Button.setVisibility(View.GONE);

		TextView top_title_message = (TextView) temp_Sort_One_Top
				.findViewById(R.id.head_text);
		top_title_message.setText("欢迎用户登陆");

		View head_imageView = temp_Sort_One_Top
				.findViewById(R.id.head_image);
		head_imageView.setVisibility(View.GONE);
	}

	/**
	 * Like reSetOtherHead but leaves the title unchanged; the head image is looked up from the
	 * panel itself rather than from its header.
	 */
	private void reSetPushHead(View tempView) {
		View temp_Sort_One_Top = tempView.findViewById(R.id.top_title_head);
		Button return_Button = (Button) temp_Sort_One_Top
				.findViewById(R.id.left_button);
		return_Button.setVisibility(View.VISIBLE);
		return_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hoideCurrentView();
			}
		});

		View head_imageView = tempView
				.findViewById(R.id.head_image);
		head_imageView.setVisibility(View.GONE);
	}

	/**
	 * Makes tempView the top of viewContainer and the only visible panel. Example: with [login,
	 * reg, collect], showView(reg) gives [login, collect, reg]; a view already on top stays in
	 * place, and a new one is appended. Each other panel is hidden in turn, and the branch for the
	 * shown panel does its one-time setup.
	 */
	private void showView(View tempView) {
		if (viewContainer.contains(tempView)) {
			int index = viewContainer.indexOf(tempView);
			if (index != viewContainer.size() - 1) {
				viewContainer.remove(index);
				viewContainer.add(tempView);
			}
		} else {
			viewContainer.add(tempView);
		}
		tempView.setVisibility(View.VISIBLE);
		if (tempView != square_three_home_view) {
			square_three_home_view.setVisibility(View.GONE);
		}
		if (tempView != login_view) {
			login_view.setVisibility(View.GONE);
		} else {
			// Points the next verification bitmap at the login form and wires the form once; a
			// fresh image is requested on every showing, including when going back to it.
			showImage = 0;
			if (null == login_view_login_button) {
				login_ValiteImage = (ImageView) login_view
						.findViewById(R.id.valite_image);
				login_ValiteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage = 0;
						getValiteImage();
					}
				});

				login_user_name = getRegChildreView(login_view
						.findViewById(R.id.user_name));
				login_pw = getRegChildreView(login_view
						.findViewById(R.id.password));
				login_view_login_button = (Button) login_view
						.findViewById(R.id.login_bt);
				login_view_reg_button = (Button) login_view
						.findViewById(R.id.reg_bt);

				login_verif = getRegChildreView(login_view
						.findViewById(R.id.verif));

				login_view_reg_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showView(reg_view);
					}
				});

				login_view_login_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String userName = login_user_name.getText()
								.toString();
						String pw = login_pw.getText().toString();
						String code = login_verif.getText()
								.toString();
						// Empty fields are rejected on the UI thread before any request is made or
						// progress dialog opened.
						if (TextUtils.isEmpty(userName)
								|| TextUtils.isEmpty(pw)
								|| TextUtils.isEmpty(code)) {
							sendMessage(ERROR,
									"请先输入用户登录信息");
							return;
						}
						showProgressDialog("登陆", "登陆中...");
						// The fields are read again inside the thread. Exceptions other than
						// JSONException, which login handles itself, end up here as ERROR.
						new Thread() {
							@Override
							public void run() {
								try {
									login(login_user_name
											.getText().toString(),
											login_pw.getText().toString(),
											login_verif.getText()
													.toString());
								} catch (Exception e) {
									sendMessage(ERROR, "" + e.getMessage());
								}
							}
						}.start();
					}
				});
			}
			getValiteImage();
		}
		if (tempView != reg_view) {
			reg_view.setVisibility(View.GONE);
		} else {
			// Same pattern as the login branch: the bitmap goes to valiteImage and the controls
			// are wired once.
			showImage = 1;
			if (null == reg_view_reset_button) {
				valiteImage = (ImageView) reg_view
						.findViewById(R.id.valite_image);
				valiteImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showImage = 1;
						getValiteImage();
					}
				});

				user_name = getRegChildreView(reg_view
						.findViewById(R.id.user_name));
				pw = getRegChildreView(reg_view.findViewById(R.id.password));
				re_pw = getRegChildreView(reg_view
						.findViewById(R.id.re_password));

				email = getRegChildreView(reg_view.findViewById(R.id.email));
				verif = getRegChildreView(reg_view.findViewById(R.id.verif));

				reg_view_reset_button = (Button) reg_view
						.findViewById(R.id.reset_bt);

				reg_view_reset_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reset clears every field and requests a new verification image.
						user_name.setText("");
						pw.setText("");
						re_pw.setText("");
						email.setText("");
						verif.setText("");
						getValiteImage();
					}
				});

				reg_view_reg_button = (Button) reg_view
						.findViewById(R.id.reg_bt);
				reg_view_reg_button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every field except the repeat password must be non-empty, and then the
						// two passwords must match; only then is the request sent. registerUser
						// catches its own exceptions, so this thread needs no try block.
						if (TextUtils.isEmpty(user_name.getText())
								|| TextUtils.isEmpty(pw.getText().toString())
								|| TextUtils.isEmpty(verif.getText().toString())
								|| TextUtils.isEmpty(email.getText().toString())) {
							sendMessage(ERROR,
									"请先输入注册信息！");
							return;
						}
						if (!pw.getText().toString()
								.equals(re_pw.getText().toString())) {
							sendMessage(ERROR,
									"两次输入的密码不一致！");
							return;
						}
						showProgressDialog("注册", "注册中...");
						new Thread() {
							@Override
							public void run() {
								registerUser(user_name.getText()
										.toString(), pw.getText()
										.toString(), verif.getText()
										.toString(), email.getText()
										.toString());
							}
						}.start();
					}
				});

			}
			getValiteImage();
		}
		if (tempView != collectView) {
			collectView.setVisibility(View.GONE);
		} else {
			// A null sortAdapter means the list has not been wired yet, so this block runs once.
			if (null == sortAdapter) {
				collectListView = (ListView) collectView
						.findViewById(R.id.list_content).findViewById(
								R.id.simple_list);
				sortAdapter = new SortAdapter(this);

				collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(Square_PeopleInfoActivity.this,
								Square_Home_Sort_Inf_Activity.class);
						// position indexes square_datas directly; handler gives the adapter that
						// same list.
						DatasMode tempDatasMode = square_datas.get(position);
						intent.putExtra("id", tempDatasMode.getId() + "");

						// The item's show flag is cleared and the list redrawn before the detail
						// activity opens; the id travels as a String extra.
						tempDatasMode.setShow(false);
						if (null != sortAdapter) {
							sortAdapter.notifyDataSetChanged();
						}
						startActivity(intent);
					}
				});

				sortAdapter.setItemLayout(R.layout.square_sort_second_list_item);
				collectListView.setAdapter(sortAdapter);
			}
		}
		if (tempView != pushView) {
			pushView.setVisibility(View.GONE);
		} else {
			// pushView's header is configured on each showing; setOnClickListener replaces the
			// earlier back listener rather than adding one.
			reSetPushHead(pushView);
		}
	}

	/**
	 * Each form field is a container whose input_text child is the EditText.
	 */
	private EditText getRegChildreView(View parentView) {
		EditText editText = (EditText) parentView
				.findViewById(R.id.input_text);
		return editText;
	}

	/**
	 * Downloads the verification image off the UI thread. Code 0 is sent only for a decoded
	 * bitmap, so a non-200 response or data BitmapFactory cannot decode changes nothing on screen.
	 */
	private void getValiteImage() {
		new Thread() {
			@Override
			public void run() {
				try {
					valiteBitmap = getValite();
					if (null != valiteBitmap) {
						sendMessage(0, null);
					}
				} catch (Exception e) {
					sendMessage(ERROR, "" + e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds the home panel: a header row, then the assess, pass and reject rows in that order.
	 * Each row requests page 1 with 20 items only when user info exists and its count is above 0,
	 * so tapping an empty category does nothing.
	 */
	private void initHomeData(View tempView) {
		LinearLayout content_coninter = (LinearLayout) tempView
				.findViewById(R.id.define_list);
		content_coninter.removeAllViews();

		View itemView = mInflater.inflate(
				R.layout.square_person_home_list_item_top, null);
		TextView titleView = (TextView) itemView.findViewById(R.id.title);
		titleView.setText("我的发布");
		content_coninter.addView(itemView);

		square_assess_View = getListItem(0, square_assess_count_title);
		square_assess_View.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != user_Person_Inf) {
					if (user_Person_Inf.getVerify() > 0) {
						getPerson_Inf(square_assess, 1, 20);
					}
				}
			}
		});
		content_coninter.addView(square_assess_View);

		square_pass_View = getListItem(0, square_pass_count_title);
		square_pass_View.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != user_Person_Inf) {
					if (user_Person_Inf.getShow() > 0) {
						getPerson_Inf(square_pass, 1, 20);
					}
				}
			}
		});
		content_coninter.addView(square_pass_View);

		square_reject_View = getListItem(0, square_reject_count_title);
		square_reject_View.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != user_Person_Inf) {
					if (user_Person_Inf.getReject() > 0) {
						getPerson_Inf(square_reject, 1, 20);
					}
				}
			}
		});
		// The last row hides its divider.
		square_reject_View.findViewById(R.id.diver).setVisibility(View.GONE);
		content_coninter.addView(square_reject_View);

	}

	/**
	 * Runs getUserInf on a worker thread; state, page and count are captured by the anonymous
	 * class, and any exception is reported as ERROR.
	 */
	private void getPerson_Inf(int state, int page, int count) {
		new Thread() {
			@Override
			public void run() {
				try {
					getUserInf(state, page, count);
				} catch (Exception e) {
					sendMessage(ERROR, e.getMessage());
				}
			}
		}.start();

	}

	/**
	 * Writes the three counts: the verify count to the assess row, the reject count to the reject
	 * row and the show count to the pass row, each followed by a fixed suffix.
	 */
	private void resetHomeData(Person_Inf user_Person_Inf) {
		setHomeMessageCount(square_assess_View, user_Person_Inf.getVerify()
				+ " 条");
		setHomeMessageCount(square_reject_View, user_Person_Inf.getReject()
				+ " 条");
		setHomeMessageCount(square_pass_View, user_Person_Inf.getShow() + " 条");
	}

	private void setHomeMessageCount(View tempView, String count_message) {
		TextView titleView = (TextView) tempView
				.findViewById(R.id.count_message);
		titleView.setText(count_message);
	}

	/**
	 * Inflates one home row and sets its title text.
	 */
	private View getListItem(int icon, String message) {
		View itemView = mInflater.inflate(R.layout.square_person_home_list_item,
				null);
		TextView titleView = (TextView) itemView
				.findViewById(R.id.title_message);
		titleView.setText(message);
		return itemView;
	}

	/**
	 * Goes back one panel. Example: with [login, reg], reg is removed and hidden and login is
	 * shown again, which also fetches a new verification image. With one panel or none, nothing
	 * happens.
	 */
	private void hoideCurrentView() {
		int size = viewContainer.size();
		if (size > 1) {
			View view = viewContainer.remove(size - 1);
			view.setVisibility(View.GONE);
			View childView = viewContainer.get(size - 2);
			showView(childView);
		}
	}

	/**
	 * Synchronized on the activity, as is getDataFromUrl, so image and data requests on the shared
	 * client run one at a time. Example: Math.random() of 0.25 gives id 32.5; ids fall in [30,
	 * 40). Returns null when the response is not a 200 with a body.
	 */
	private synchronized Bitmap getValite() throws ClientProtocolException, IOException {
		// random id keeps the verification image from being cached
		String uri = "http://square.example/valid.jsp?id="+ (30.0 + Math.random() * 10.0);
		InputStream is = actionDoUrl(uri);
		if (null != is) {
			Bitmap tempBitmap = BitmapFactory.decodeStream(is);
			is.close();
			return tempBitmap;
		}
		return null;
	}

	/**
	 * Returns the body stream only for status 200 with an entity. Otherwise any entity is consumed
	 * so the connection can be reused, and null is returned.
	 */
	private InputStream actionDoUrl(String url)
			throws ClientProtocolException, IOException {
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		int stateCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();
		InputStream is = null;
		if (null != httpEntity && stateCode == 200) {
			is = httpEntity.getContent();
		} else if (null != httpEntity) {
			httpEntity.consumeContent();
		}
		return is;
	}

	/**
	 * Reads the whole body in 1024-byte chunks and decodes it with the platform default charset.
	 * Returns null when actionDoUrl gave no stream, and callers pass that null on to the JSON
	 * parsers.
	 */
	private synchronized String getDataFromUrl(String url) throws ClientProtocolException,
			IOException {
		InputStream inputStream = actionDoUrl(url);
		if (null != inputStream) {
			byte[] sBuffer = new byte[1024];
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int readBytes = 0;
			while ((readBytes = inputStream.read(sBuffer)) != -1) {
				content.write(sBuffer, 0, readBytes);
			}
			return new String(content.toByteArray());
		}
		return null;
	}

	/**
	 * Each value is URL-encoded as UTF-8, and the same password goes in both password parameters
	 * because the click handler already matched it against the repeat entry. Every outcome,
	 * including exceptions, is reported through sendMessage.
	 */
	private void registerUser(String username, String password, String valid,
			String email) {
		Json_Result json_Result = new Json_Result();
		Result result = new Result();
		try {
			String url = "http://square.example/android_api_reg_user.jsp?username="
					+ URLEncoder.encode(username, "UTF-8")
					+ "&pass1="
					+ URLEncoder.encode(password, "UTF-8")
					+ "&pass2="
					+ URLEncoder.encode(password, "UTF-8")
					+ "&valid=" + URLEncoder.encode(valid, "UTF-8") + "&phone=05120000000";
			String str = getDataFromUrl(url);
			json_Result.readJson(str, result);
			if (result.isSuccessed()) {
				sendMessage(REGISTER_SUCCESSED, "" + result.getReason());
			} else {
				sendMessage(ERROR, "" + result.getReason());
			}
		} catch (Exception e) {
			sendMessage(ERROR, e.getMessage());
		}

	}

	/**
	 * Login succeeds when the parsed response has a Result marked successful or, with no Result, a
	 * User whose id is non-blank. A JSON error is reported with a fixed message; network
	 * exceptions propagate to the calling thread, which reports them.
	 */
	private void login(String username, String password, String valid)
			throws ClientProtocolException, IOException {
		String url = "http://square.example/android_api_chk_user.jsp?login_name="
				+ URLEncoder.encode(username, "UTF-8")
				+ "&password="+URLEncoder.encode(password, "UTF-8") + "&valid="
				+ URLEncoder.encode(valid, "UTF-8") + "&act=login";
		Json_DatasMode tempJson_DatasMode = new Json_DatasMode();
		try {
			// Stored in the field before any message is sent, so handler reads the new info on
			// LOGIN_SUCCESSED.
			user_Person_Inf = tempJson_DatasMode
					.getPerson_Inf_FromContext(getDataFromUrl(url));
			if (null != user_Person_Inf) {
				Result temResult = user_Person_Inf.getResult();
				if (null != temResult) {
					if (temResult.isSuccessed()) {
						sendMessage(LOGIN_SUCCESSED, null);
					} else {
						sendMessage(ERROR, temResult.getReason());
					}
				} else {
					User user = user_Person_Inf.getUser();
					if (null != user && null != user.getId()
							&& !"".equals(user.getId().trim())) {
						sendMessage(LOGIN_SUCCESSED, null);
					} else {
						sendMessage(ERROR, "登陆失败,请重新登陆！");
					}
				}
			} else {
				sendMessage(ERROR, "登陆失败！");
			}
		} catch (JSONException e) {
			sendMessage(ERROR, "json 解析错误");
		}
	}

	/**
	 * state is one of square_assess, square_reject or square_pass. The list is kept in
	 * square_datas for handler and the item clicks, and a null list is reported as ERROR with a
	 * fixed message.
	 */
	private void getUserInf(int state, int page, int count)
			throws ClientProtocolException, IOException, JSONException {
		String url = "http://square.example/android_api_my_info.jsp?status="
				+ state + "&pageNum=" + page + "&itemCount=" + count;
		Json_DatasMode json_mode = new Json_DatasMode();
		square_datas = json_mode
				.getDatasModesFromContement(getDataFromUrl(url));
		if (null != square_datas) {
			sendMessage(SQUARE_A_P_R_SUCCESSED, null);
		} else {
			sendMessage(ERROR, "网络操作过时！");
		}
	}

	/**
	 * On a successful logout the client is replaced, dropping its cookies, before USER_EXIT
	 * returns the screen to the login panel; a failure keeps the session and reports the reason.
	 */
	private boolean loginOut() throws ClientProtocolException, IOException, JSONException {
		Json_Result json_Result = new Json_Result();
		Result result = new Result();
		String json = getDataFromUrl("http://square.example/android_api_logout.jsp");
		json_Result.readJson(json, result);
		if (result.isSuccessed()) {
			httpClient = new DefaultHttpClient();
			sendMessage(USER_EXIT, "" + result.getReason());
		} else {
			sendMessage(ERROR, "" + result.getReason());
		}
		return result.isSuccessed();
	}
}
