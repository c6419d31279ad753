/*
 * Shows one business's details and lets a signed-in user comment on it, collect it, upload a photo
 * for it and send corrections to it. onStart fetches the shop on a worker thread with getData;
 * results come back through the single Handler built in onCreate, which runs reSetInf to build the
 * detail rows and then adds the first comment. Every screen is a child of one ViewFlipper, and
 * state_back records which screen is open so that backAction can return to the details page.
 * Network work runs on new Threads that share fields such as inf_BusinessShopInfo, current_bitmap
 * and pic_Menu_State with the UI thread and report back only through handler messages or posted
 * Runnables.
 */
package com.alnerio.aclient.smart.shop;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Vector;

import org.json.JSONException;

/**
 * Each sub-screen (details, comment form, comment list, two correction forms, photo upload, map
 * picker) is found once in onCreate and reached by switching the flipper's displayed child.
 */
public class businessshop_infActivity extends MActivity {

	// 相机
	public static final int CAMIF_STATE = 21;
	// 文件
	public static final int FILE_STATE = 20;

	private static final int PHOTO_PICKED_WITH_DATA = 100;

	/**
	 * Set by getPhotoUri when the camera choice is picked in showPicChooserDialog.
	 */
	private Uri photo_uri;

	/**
	 * -1 before an upload and after a successful one, 0 on the category menu, else the photo type
	 * of the open form: 1 dish, 2 environment, 3 other. Set by setPhoteSubMenuState.
	 */
	private int pic_Menu_State = -1;

	/**
	 * Path under the external storage "activity" folder, built by getPhotoUri from the current
	 * time.
	 */
	private String file_Path;

	/**
	 * Image returned by the gallery or crop step in onActivityResult; photoSubAction compresses
	 * and uploads it and sends PIC_ERROR while it is still null.
	 */
	private Bitmap current_bitmap;

	/**
	 * Shop id from the launching intent's "id" extra; used for the fetch, comments, collect calls,
	 * correction posts and upload file names.
	 */
	private String id;

	private String name;

	/**
	 * Codes for handler messages sent by the worker threads; getData also sends the bare codes 0,
	 * 1 and 2, which handleMessage treats separately.
	 */
	private static final int ERROR = -100;

	private static final int COLLECT_ERROR = -60;

	private static final int ERROR_ERROR = -200;

	private static final int ERROR_UP_SUCCESS = 200;

	private static final int PIC_ERROR = -70;

	private static final int PIC_UP_SUCCESSED = 73;

	private static final int PIC_UPDATA_SUCCESSED = 74;

	/**
	 * CAN_COLLECT_START follows a successful cancel and CANCEL_COLLECT_START a successful collect;
	 * each sets the button to offer the opposite action.
	 */
	private static final int CAN_COLLECT_START = 60;

	private static final int CANCEL_COLLECT_START = 61;

	private Handler handler;

	private ProgressDialog pDialog;

	/**
	 * Written by the getData worker thread and read on the UI thread; it stays null, or has a null
	 * id, until a fetch succeeds.
	 */
	private BusinessShopInfo inf_BusinessShopInfo;

	private LinearLayout home_linearLayout;

	/**
	 * Its text and its tag are set together by reSetInf and the collect handler cases; the tag is
	 * read when the button is tapped.
	 */
	private Button collectetd_Button;

	private AsyncImageLoader myloader;

	private EditText comment_input_avag, comment_input_aren;

	private Button comment_bt;

	private String user_name;

	private RatingBar ratingBar;

	public static final int PIC_SRC = 10;

	public static final int COMMENT_SRC = 11;

	/**
	 * Sent once getData has loaded the comment list, after message 2, so the comment is added
	 * below the detail rows.
	 */
	private static final int COMMENT_START = 50;

	private View businessshop_comment_view, PrivilegeView;

	// 三个评论按钮
	private View huangjing_View, kouwei_View, fuwu_View;

	/**
	 * Labels for the three rating pickers in the comment form; the chosen index also sets the
	 * score stored in each picker's tag.
	 */
	private String[] kou_wei_Array;

	/**
	 * Map-based location correction screen; it is added to the flipper lazily at position 6 the
	 * first time the user picks that correction.
	 */
	private LocationChangeView loccView;

	// 相机-拍照
	private Button photograph_cai_bt, photograph_huanjing_bt, photograph_qita_bt;

	// 拍照-提交
	private Button photograph_sub_bt;

	// 拍照-菜品信息
	private View businessshop_cai_part;

	// 拍照-图片
	private ImageView photograph_image_view;

	// 拍照-标题名称
	private EditText photograph_title_name;

	private ViewFlipper main_view;

	private View businessshop_upload_layout;

	private View businessshop_inf_layout;

	private View businessshop_inf_error_layout_1;

	private View businessshop_inf_error_inf_layout;

	private View businessshop_commer_list_view;

	private Businessshop_inf_commer_list_Adapter businessshop_inf_commer_list_Adapter;

	/**
	 * Filled by getData on its worker thread; the first entry is shown on the details page and the
	 * whole list is given to the comment list adapter.
	 */
	private Vector<BusinessShopComment> comment_Datas;

	private ListView list_View;

	private View businessshop_commer_wait_progressbar;

	// LayoutInflater
	private LayoutInflater mInflater = null;

	/**
	 * Stops initComment from running more than once, so listeners and chooser views are set up
	 * only on the first tap of the comment button.
	 */
	private boolean COMMENTISINIT = false;

	/**
	 * Values for state_back, telling backAction which screen is open; -1 means the details page.
	 */
	private final int COMMENT_BACK = 1;
	private final int PHOTO_BACK = 2;

	private final int ERROR_BACK = 3;

	private final int COMMENTLIST_BACK = 4;

	/**
	 * Set when a sub-screen opens and reset to -1 by each back action.
	 */
	private int state_back = -1;

	private EditText error_message_other = null;

	private EditText email_other = null;

	private View name_view = null, address_view = null, arean_view = null,
			phone_view = null;

	private EditText email_2 = null;

	private LinearLayout linearLayout = null;

	/**
	 * Written by the doErrorAction worker thread and read by the Runnable it posts to the UI
	 * thread.
	 */
	private ShopInfoResult error_ShopInfoResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Inflater, image loader, rating labels and user name are all set up before the layout,
		// because the init methods below use them.
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		myloader = new AsyncImageLoader(this);
		kou_wei_Array = getResources().getStringArray(
				R.array.shop_comment_chooser);
		// With no account the user name stays null, and the comment submit check then refuses to
		// post.
		CityAccount cityAccount = AuthenticationUtil.getAccountData(this);
		if (cityAccount != null) {
			this.user_name = cityAccount.getAccountName();
		}
		// Intent extras are read after the layout; "name" is stored but is not read again in this
		// class.
		setContentView(R.layout.businessshop_inf_flipper);

		this.id = getIntent().getStringExtra("id");

		this.name = getIntent().getStringExtra("name");

		// 主view
		main_view = (ViewFlipper) findViewById(R.id.main_flipper);

		// 详细
		businessshop_inf_layout = main_view
				.findViewById(R.id.businessshop_inf_view);
		// 评论
		businessshop_comment_view = main_view
				.findViewById(R.id.businessshop_comment_view);
		// 用户评论
		businessshop_commer_list_view = main_view
				.findViewById(R.id.businessshop_commer_list_view);

		// 商家信息纠错view1
		businessshop_inf_error_layout_1 = main_view
				.findViewById(R.id.businessshop_inf_error_layout);

		// 商家信息纠错view2
		businessshop_inf_error_inf_layout = main_view
				.findViewById(R.id.businessshop_inf_error_inf_layout);

		// 图片上传的view3
		businessshop_upload_layout = main_view
				.findViewById(R.id.businessshop_upload_layout);
		// Built before the handler and init methods because initHomeUI's correction dialog and the
		// back listener below use it.
		loccView = new LocationChangeView(this);
		// Created on the UI thread, so every message and Runnable the worker threads send to it
		// runs on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message closes the loading dialog opened at the end of onCreate, so the
				// first reply from getData, good or bad, hides it.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				switch (msg.what) {
				// A correction post failed; both correction submit buttons, disabled on submit,
				// become tappable again.
				case ERROR_ERROR:
					businessshop_inf_error_inf_layout.findViewById(
							R.id.sub_button).setClickable(true);
					businessshop_inf_error_layout_1.findViewById(
							R.id.sub_button).setClickable(true);
					Toast.makeText(businessshop_infActivity.this,
							R.string.network_exception, Toast.LENGTH_LONG)
							.show();
					break;
				// Adds only the first comment to the details page; tapping it opens the full list.
				case COMMENT_START:
					if (comment_Datas != null && comment_Datas.size() > 0) {
						showCommentMessage(comment_Datas.get(0));
					}
					break;
				// Correction accepted: back to the details page and both submit buttons are
				// re-enabled.
				case ERROR_UP_SUCCESS:
					Toast.makeText(businessshop_infActivity.this,
							R.string.error_successed, Toast.LENGTH_SHORT)
							.show();
					errorBackAction();
					break;
				// Setting pic_Menu_State to -1 first makes photoBackAction take its second branch,
				// which returns to the details page and clears the upload form.
				case PIC_UPDATA_SUCCESSED:
					photograph_sub_bt.setClickable(true);
					pic_Menu_State = -1;
					photoBackAction();
					Toast.makeText(businessshop_infActivity.this,
							R.string.pic_successed, Toast.LENGTH_LONG).show();
					break;
				// Upload failed: the submit button is re-enabled and the form goes back to the
				// category buttons, with pic_Menu_State left at 0.
				case PIC_ERROR:
					photograph_sub_bt.setClickable(true);
					Toast.makeText(businessshop_infActivity.this,
							R.string.network_exception, Toast.LENGTH_LONG)
							.show();
					setPhoteSubMenuState(-1);
					setPhotoMainMenuVisible(true);
					break;
				// Code 0 comes from getData, the cancel-collect path and commentAction on a null
				// result or a JSON exception.
				case ERROR:
				case 0:
					Toast.makeText(businessshop_infActivity.this,
							R.string.network_exception, Toast.LENGTH_LONG)
							.show();
					break;
				// getData sends 1 when all three fetch attempts gave no shop or a shop with no id.
				case 1:
					Toast.makeText(businessshop_infActivity.this,
							R.string.shop_inf_error, Toast.LENGTH_LONG).show();
					break;
				// getData sends 2 once it has a shop with an id; reSetInf then adds the detail
				// rows.
				case 2:
					reSetInf();
					break;
				case CAN_COLLECT_START:
					collectetd_Button.setText("收藏");
					collectetd_Button.setTag("true");
					break;
				case CANCEL_COLLECT_START:
					collectetd_Button.setText("取消");
					collectetd_Button.setTag("false");
					Toast.makeText(businessshop_infActivity.this,
							R.string.fllow_successed, Toast.LENGTH_LONG).show();
					break;
				case COLLECT_ERROR:
					Toast.makeText(businessshop_infActivity.this,
							R.string.network_exception, Toast.LENGTH_LONG)
							.show();
					break;
				default:
					break;
				}
			};
		};
		// Wires each sub-screen; the comment form is not set up here but lazily on the first
		// comment tap.
		initHomeUI();
		initCommer_list_view();
		initError1();
		initPhotograph();
		// The location screen's back button returns straight to the details page without resetting
		// state_back.
		loccView.setOnBtnBack(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = main_view.indexOfChild(businessshop_inf_layout);
				main_view.setDisplayedChild(index);
			}
		});

		// Shown until the first handler message; onDestroy also dismisses it.
		pDialog = new ProgressDialog(businessshop_infActivity.this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(getResources().getString(R.string.data_get));
		pDialog.show();

	}

	/**
	 * Fetches only when no shop with an id is loaded yet, so returning to the activity does not
	 * reload and duplicate the detail rows.
	 */
	public void onStart() {
		super.onStart();
		if (inf_BusinessShopInfo == null || inf_BusinessShopInfo.getId() == null) {
			getData();
		}
	}

	/**
	 * Back on the upload screen has two steps: with a category form open (pic_Menu_State above 0)
	 * it shows the category buttons again; otherwise it leaves for the details page and clears the
	 * dish name, dish note, dish rating and title.
	 */
	private void photoBackAction() {

		if (pic_Menu_State > 0) {
			setPhoteSubMenuState(-1);
			setPhotoMainMenuVisible(true);
			// Stored as 0 so the next back press takes the else branch and leaves the screen.
			pic_Menu_State = 0;
		} else {
			int index = main_view.indexOfChild(businessshop_inf_layout);
			main_view.setDisplayedChild(index);
			((EditText) businessshop_cai_part.findViewById(R.id.part_1)
					.findViewById(R.id.value)).setText("");
			((EditText) businessshop_cai_part.findViewById(R.id.part_3)
					.findViewById(R.id.value)).setText("");
			((RatingBar) businessshop_cai_part.findViewById(R.id.part_2)
					.findViewById(R.id.leve_bar)).setRating(0F);
			photograph_title_name.setText("");
			state_back = -1;
		}

	}

	/**
	 * 初始化拍照
	 * 
	 */
	private void initPhotograph() {
		// Wires the upload screen: left button is back, right button picks another image, and
		// three category buttons each open their form.
		Button back_bt = (Button) businessshop_upload_layout
				.findViewById(R.id.left_button);
		back_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				photoBackAction();
			}
		});

		Button pic_bt = (Button) businessshop_upload_layout
				.findViewById(R.id.right_button);
		pic_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPicChooserDialog();

			}
		});
		photograph_image_view = (ImageView) businessshop_upload_layout
				.findViewById(R.id.image_view);
		photograph_title_name = (EditText) businessshop_upload_layout
				.findViewById(R.id.title_name);

		photograph_sub_bt = (Button) businessshop_upload_layout
				.findViewById(R.id.sub_button);

		// The submit button and title stay hidden until a category is chosen through
		// setPhoteSubMenuState.
		photograph_sub_bt.setVisibility(View.GONE);

		photograph_title_name.setVisibility(View.GONE);
		businessshop_cai_part = businessshop_upload_layout
				.findViewById(R.id.cai_part);

		photograph_cai_bt = (Button) businessshop_upload_layout
				.findViewById(R.id.button_1);
		photograph_cai_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPhotoMainMenuVisible(false);
				setPhoteSubMenuState(1);
			}
		});

		photograph_huanjing_bt = (Button) businessshop_upload_layout
				.findViewById(R.id.button_2);
		photograph_huanjing_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPhotoMainMenuVisible(false);
				setPhoteSubMenuState(2);
			}
		});

		photograph_qita_bt = (Button) businessshop_upload_layout
				.findViewById(R.id.button_3);
		photograph_qita_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setPhotoMainMenuVisible(false);
				setPhoteSubMenuState(3);
			}
		});

		photograph_sub_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the dish form has a required field: when its fields are visible an empty or
				// blank dish name blocks the upload with a toast.
				boolean isCai = true;
				if (businessshop_cai_part.getVisibility() == View.VISIBLE) {
					EditText cai_name_edit = (EditText) businessshop_cai_part
							.findViewById(R.id.part_1).findViewById(R.id.value);
					String cai_name = cai_name_edit.getEditableText()
							.toString();
					if (cai_name == null || "".equals(cai_name.trim())) {
						Toast.makeText(businessshop_infActivity.this, "请输入菜名",
								Toast.LENGTH_SHORT).show();
						isCai = false;
					}
				}
				if (isCai) {
					// Disabled to stop repeat taps while the upload runs; the success, PIC_ERROR
					// and server-message paths each make it clickable again.
					photograph_sub_bt.setClickable(false);
					photoSubAction();
				}
			}
		});
	}

	/**
	 * 拍照中提交按钮action方法
	 * 
	 */
	private void photoSubAction() {
		// Upload in two steps on a worker thread: send the image bytes, then send the metadata
		// that names the same file.
		new Thread() {

			public void run() {

				ShopInfoResult tempShopInfoResult = null;
				try {
					// The shop manager's login check must return code "0" before anything is sent;
					// any other code, or an exception such as a null result, ends in PIC_ERROR.
					tempShopInfoResult = ShopMgr.isLogin();
					if (tempShopInfoResult.getCode().equals("0")) {
						// 如果图片不为空，提交
						if (current_bitmap != null) {
							// 添加图片的东西
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							// JPEG at quality 100 into memory; the bytes are then sent as one
							// multipart post.
							current_bitmap.compress(Bitmap.CompressFormat.JPEG,
									100, out);
							try {
								byte[] temp_pic = out.toByteArray();
								// The same name is used for the image post and the metadata post,
								// which is how the two requests refer to one file.
								String file_name = getUpLoadFileName() + ".jpg";
								String inf = ShopMgr.httpPostMultiPart(
										temp_pic, file_name);
								out.close();

								// A reply of "0" after trimming means the image post succeeded;
								// anything else, including null, gives PIC_ERROR.
								if (inf != null && "0".equals(inf.trim())) {

									// The dish fields' visibility picks the metadata path, since
									// setPhoteSubMenuState shows them only for category 1.
									if (businessshop_cai_part.getVisibility() == View.VISIBLE) {
										tempShopInfoResult = caiPartAction(file_name);
										doUpLoadResult(tempShopInfoResult);

									} else {
										tempShopInfoResult = qitaPartAction(file_name);
										doUpLoadResult(tempShopInfoResult);
									}

								} else {
									handler.sendEmptyMessage(PIC_ERROR);
								}

							} catch (IOException e) {
								LogUtil.e("business.",
										"paraseJsonException", e);
								handler.sendEmptyMessage(PIC_ERROR);
							}

						} else {
							handler.sendEmptyMessage(PIC_ERROR);
						}

					} else {
						handler.sendEmptyMessage(PIC_ERROR);
					}
				} catch (Exception e1) {
					LogUtil.e("business.", "paraseJsonException", e1);
					handler.sendEmptyMessage(PIC_ERROR);
				}

			}

		}.start();
	}

	/**
	 * 拍照中菜部分提交方法
	 * 
	 */
	private ShopInfoResult caiPartAction(String file_name) throws JSONException {
		ShopInfoResult tempShop1 = null;

		EditText cai_name_edit = (EditText) businessshop_cai_part.findViewById(
				R.id.part_1).findViewById(R.id.value);
		RatingBar ratingBar = (RatingBar) businessshop_cai_part.findViewById(
				R.id.part_2).findViewById(R.id.leve_bar);
		EditText message_edit = (EditText) businessshop_cai_part.findViewById(
				R.id.part_3).findViewById(R.id.value);

		String cai_name = cai_name_edit.getEditableText().toString();

		for (int count = 0; count < 3; count++) {
			// user_name + "" sends the text "null" when no account name was loaded.
			tempShop1 = ShopMgr.upDataHttpPostData(
					inf_BusinessShopInfo.getId(), user_name + "", file_name,
					cai_name, pic_Menu_State + "",
					message_edit.getEditableText().toString(),
					ratingBar.getRating() + "");

			if (tempShop1 != null) {
				break;
			}
		}

		return tempShop1;
	}

	/**
	 * 其他部分提交
	 * 
	 */
	private ShopInfoResult qitaPartAction(String file_name) throws JSONException {
		ShopInfoResult tempShop1 = null;

		for (int count = 0; count < 3; count++) {
			tempShop1 = ShopMgr.upDataHttpPostData(
					inf_BusinessShopInfo.getId(), user_name + "", file_name,
					photograph_title_name.getEditableText().toString(),
					pic_Menu_State + "", null, null);

			if (tempShop1 != null) {
				break;
			}
		}

		return tempShop1;
	}

	/**
	 * 处理上传结果
	 * 
	 */
	private void doUpLoadResult(final ShopInfoResult tempShop1) {
		// A result with code "0" counts as success; a result with another code shows the server's
		// message on the UI thread; a null result after the retries gives PIC_ERROR.
		if (tempShop1 != null) {
			if (tempShop1.getCode() != null
					&& ("0".equals(tempShop1.getCode().trim()))) {
				handler.sendEmptyMessage(PIC_UPDATA_SUCCESSED);
			} else {

				// Posted as a Runnable rather than a message code so the server's message text can
				// reach the toast.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(businessshop_infActivity.this,
								""+tempShop1.getMessage(), Toast.LENGTH_SHORT)
								.show();
						photograph_sub_bt.setClickable(true);
					}
				});

			}

		} else {
			handler.sendEmptyMessage(PIC_ERROR);
		}
	}

	/**
	 * 设置拍照按钮状态
	 * 
	 * @param state
	 */
	private void setPhoteSubMenuState(int state) {
		// Any negative state resets to the category buttons: stored state 0 and all form fields
		// and the submit button hidden.
		if (state < 0) {
			pic_Menu_State = 0;
			businessshop_cai_part.setVisibility(View.GONE);
			photograph_title_name.setVisibility(View.GONE);
			photograph_sub_bt.setVisibility(View.GONE);

		} else if (state == 1) {
			// The dish button (state 1) shows the dish fields, the environment (2) and other (3)
			// buttons the title field. The stored state is sent as the photo category in the
			// metadata post, the type BusinessShopImageList's tabs ask for.
			pic_Menu_State = 1;
			businessshop_cai_part.setVisibility(View.VISIBLE);
			photograph_title_name.setVisibility(View.GONE);
			photograph_sub_bt.setVisibility(View.VISIBLE);
		} else {
			pic_Menu_State = state;
			businessshop_cai_part.setVisibility(View.GONE);
			photograph_title_name.setVisibility(View.VISIBLE);
			photograph_sub_bt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置拍照的主界面显示
	 * 
	 * @param isVisible
	 */
	private void setPhotoMainMenuVisible(boolean isVisible) {

		if (isVisible) {
			photograph_cai_bt.setVisibility(View.VISIBLE);
			photograph_huanjing_bt.setVisibility(View.VISIBLE);
			photograph_qita_bt.setVisibility(View.VISIBLE);
		} else {
			photograph_cai_bt.setVisibility(View.GONE);
			photograph_huanjing_bt.setVisibility(View.GONE);
			photograph_qita_bt.setVisibility(View.GONE);
		}

	}

	/**
	 * File name is shop id, user name and a 14-digit yyyyMMddHHmmss timestamp joined by
	 * underscores, so two uploads in the same second by the same user on the same shop get the
	 * same name.
	 */
	private String getUpLoadFileName() {
		String dateTime = MessageFormat.format("{0,date,yyyyMMddHHmmss}",
				System.currentTimeMillis());
		return this.id + "_" + user_name + "_" + dateTime;
	}

	/**
	 * Back from the full comment list to the details page.
	 */
	private void commerListBackAction() {
		int index = main_view.indexOfChild(businessshop_inf_layout);
		main_view.setDisplayedChild(index);
		state_back = -1;
	}

	/**
	 * 初始化评论列表
	 */
	private void initCommer_list_view() {
		// The list screen only finds its views here; the adapter and data are set when the first
		// comment row is tapped.
		Button left_button = (Button) businessshop_commer_list_view
				.findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commerListBackAction();
			}
		});

		View search_list_panel = businessshop_commer_list_view
				.findViewById(R.id.search_list_panel);

		list_View = (ListView) search_list_panel.findViewById(R.id.simple_list);
		businessshop_commer_wait_progressbar = search_list_panel
				.findViewById(R.id.wait_progressbar);
	}

	/**
	 * Adds a heading row and one comment row to the details page; the star level must parse as a
	 * float.
	 */
	private void showCommentMessage(BusinessShopComment businessShopComment) {

		// The heading reuses the phone row layout with its more-arrow hidden.
		View title_view = mInflater.inflate(R.layout.businessshop_phone_item,
				null);
		((TextView) title_view.findViewById(R.id.center_msg))
				.setText("用户评论：");
		title_view.findViewById(R.id.inf_more).setVisibility(View.GONE);
		home_linearLayout.addView(title_view);

		View tempView = mInflater.inflate(R.layout.businessshop_inf_commer_list,
				null);
		((TextView) tempView.findViewById(R.id.nickName)).setText("" + businessShopComment.getNickName());
		((TextView) tempView.findViewById(R.id.create_time)).setText(""+businessShopComment.getCreateTime());
		((RatingBar) tempView.findViewById(R.id.leve_bar)).setRating(Float
				.parseFloat(businessShopComment.getStarLevel()));
		((TextView) tempView.findViewById(R.id.arage_name))
				.setText("人均消费:" + businessShopComment.getAvgPrice());
		((TextView) tempView.findViewById(R.id.comment)).setText(""+businessShopComment.getComment());

		// Tapping the single comment opens the full list, showing all of comment_Datas instead of
		// the wait spinner.
		tempView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Built once and reused; setData replaces its contents on each tap.
				if (businessshop_inf_commer_list_Adapter == null) {
					businessshop_inf_commer_list_Adapter = new Businessshop_inf_commer_list_Adapter(
							mInflater);
				}

				businessshop_commer_wait_progressbar.setVisibility(View.GONE);
				list_View.setVisibility(View.VISIBLE);
				businessshop_inf_commer_list_Adapter.setData(comment_Datas);

				list_View.setAdapter(businessshop_inf_commer_list_Adapter);

				((TextView) businessshop_commer_list_view
						.findViewById(R.id.top_head).findViewById(
								R.id.head_text)).setText("用户评论");
				// Set before switching views so back from the list goes through
				// commerListBackAction.
				state_back = COMMENTLIST_BACK;

				int index = main_view.indexOfChild(businessshop_commer_list_view);
				main_view.setDisplayedChild(index);
			}
		});

		home_linearLayout.addView(tempView);

	}

	/**
	 * 初始化主页面UI
	 */
	private void initHomeUI() {
		// Detail rows from reSetInf and showCommentMessage are all added to this container in the
		// order they arrive.
		home_linearLayout = (LinearLayout) businessshop_inf_layout
				.findViewById(R.id.content_list_view);

		collectetd_Button = (Button) findViewById(R.id.collect);
		collectetd_Button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on the UI thread before the worker starts, so the worker sees the state as
				// it was at tap time.
				final String isCollect = (String) collectetd_Button.getTag();
				new Thread() {
					@Override
					public void run() {

						try {
							// The tag holds the next action, not the current state. "true" means
							// not collected, so a tap collects and success flips the button to
							// "取消" with tag "false". "false" cancels and flips it back. reSetInf
							// sets the first value from getIsCollection; without one the tag is
							// null and the button still reads "收藏", so a tap collects.
							if (!"false".equals(isCollect)) {
								// Collecting sends the shop id and the shop's category2; this
								// needs inf_BusinessShopInfo to be loaded.
								ShopInfoResult tempShopInfoResult = ShopMgr
										.collectionAction(id,
												inf_BusinessShopInfo
														.getCategory2());
								if (tempShopInfoResult != null) {
									if (tempShopInfoResult.getCode().equals(
											"0")) {
										handler.sendEmptyMessage(CANCEL_COLLECT_START);
									} else {
										handler.sendEmptyMessage(COLLECT_ERROR);
									}
								} else {
									handler.sendEmptyMessage(COLLECT_ERROR);
								}

							} else {
								ShopInfoResult tempShopInfoResult = ShopMgr
										.cancelCollectionAction(id);
								if (tempShopInfoResult != null
										&& tempShopInfoResult.getCode() != null) {
									if (tempShopInfoResult.getCode().equals(
											"0")) {
										handler.sendEmptyMessage(CAN_COLLECT_START);
									} else {
										handler.sendEmptyMessage(COLLECT_ERROR);
									}
								} else {
									// A null result or null code on cancel shows the network toast
									// through code 0, where the collect path uses COLLECT_ERROR.
									handler.sendEmptyMessage(0);
								}

							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(0);
						}

					}

				}.start();
			}
		});

		// Shares the name, phone and address as plain text through the system chooser.
		Button share_Button = (Button) findViewById(R.id.share);
		share_Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				intent.putExtra(
						Intent.EXTRA_TEXT,
						inf_BusinessShopInfo.getName() + "\n" + "电话:"
								+ inf_BusinessShopInfo.getPhone() + "\n" + "地址:"
								+ inf_BusinessShopInfo.getAddress());
				startActivity(Intent.createChooser(intent, "好友分享"));
			}
		});

		// This local button is separate from the comment_bt field, which initComment sets to the
		// form's submit button.
		Button comment_bt = (Button) findViewById(R.id.comment_bt);
		comment_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form is set up on first use, after the shop may have loaded, because the
				// rating labels depend on the shop's category1.
				if (!COMMENTISINIT) {
					initComment();
					COMMENTISINIT = true;
				}

				// Signed-out users are sent to sign in with request code COMMENT_SRC;
				// onActivityResult then reloads the user name but does not open the form.
				if (PersonCenterMgr.getInstance().isLogin()) {
					int index = main_view
							.indexOfChild(businessshop_comment_view);
					main_view.setDisplayedChild(index);
					state_back = COMMENT_BACK;
				} else {
					Intent intent = new Intent(businessshop_infActivity.this,
							AuthenticatorActivity.class);
					intent.putExtra("activity_from",
							COMMENT_SRC);
					intent.putExtra("message", "");
					startActivityForResult(intent, COMMENT_SRC);
				}

			}
		});

		Button picture_bt = (Button) findViewById(R.id.picture);
		picture_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the upload screen to its category buttons before an image is chosen, so
				// the form starts clean.
				setPhoteSubMenuState(-1);
				setPhotoMainMenuVisible(true);
				if (PersonCenterMgr.getInstance().isLogin()) {
					showPicChooserDialog();
				} else {
					Intent intent = new Intent(businessshop_infActivity.this,
							AuthenticatorActivity.class);
					intent.putExtra("activity_from",
							PIC_SRC);
					intent.putExtra("message", "");
					startActivityForResult(intent, PIC_SRC);
				}
			}
		});

		Button error_recovery = (Button) findViewById(R.id.error_recovery);
		error_recovery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Correction menu; choice 0 posts at once, the others open a correction screen and
				// set state_back so back returns to the details page.
				new AlertDialog.Builder(businessshop_infActivity.this)
						.setTitle("信息纠错")
						.setSingleChoiceItems(
								getResources().getStringArray(
										R.array.shop_error_chooser), -1,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:

											// Choice 0 sends only the shop id with status "1" and
											// no other fields.
											doErrorAction(id, "1", null, null,
													null, null, null, null,
													null, null, null, null,
													null);

											break;
										case 1:

											// Choice 1 rebuilds the editable name, address, area
											// and phone rows from the current shop data each time.
											state_back = ERROR_BACK;
											initError2();
											int error_index = main_view
													.indexOfChild(businessshop_inf_error_inf_layout);
											main_view
													.setDisplayedChild(error_index);

											break;
										case 2:

											state_back = ERROR_BACK;
											int index_main = main_view
													.indexOfChild(businessshop_inf_layout);

											// Choice 2 gives the location screen the flipper, the
											// details index, the shop and the current city before
											// it is shown.
											loccView.setData(main_view,
													index_main,
													inf_BusinessShopInfo,
													WirelessApp.getInstance()
															.getCurrentCity());

											// The location view is inserted at position 6 only
											// when the flipper has no child there yet, so repeat
											// choices reuse it.
											View mapview = main_view
													.getChildAt(6);
											if (mapview == null) {
												main_view.addView(
														loccView.getView(), 6);
											}

											main_view.setDisplayedChild(6);

											break;
										case 3:

											state_back = ERROR_BACK;

											// Choice 3 opens the free-text correction screen.
											int index = main_view
													.indexOfChild(businessshop_inf_error_layout_1);
											main_view.setDisplayedChild(index);

											break;
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// Top-left button on the details page closes the activity.
		Button left_bt = (Button) businessshop_inf_layout.findViewById(
				R.id.top_head_bar).findViewById(R.id.left_button);

		left_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		left_bt.setVisibility(View.VISIBLE);

		// Hidden map button; its listener still requires a non-null latitude and a non-empty
		// longitude before opening the map.
		Button right_button = (Button) businessshop_inf_layout
				.findViewById(R.id.right_button);
		right_button.setVisibility(View.GONE);

		right_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (inf_BusinessShopInfo != null
						&& inf_BusinessShopInfo.getLatitude() != null
						&& !"".equals(inf_BusinessShopInfo.getLongitude())) {
					// 进入定位页
					Intent intent = new Intent(businessshop_infActivity.this,
							BusinessShopMapActivity.class);

					intent.putExtra("city", inf_BusinessShopInfo.getCityName());
					intent.putExtra("latitude",
							inf_BusinessShopInfo.getLatitude() + "");
					intent.putExtra("longitude",
							inf_BusinessShopInfo.getLongitude() + "");

					startActivity(intent);

				} else {
					Toast.makeText(businessshop_infActivity.this, "无法定位当前信息!",
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * Image source chooser: choice 0 is the gallery, choice 1 the camera; both results come back
	 * to onActivityResult.
	 */
	private void showPicChooserDialog() {
		new AlertDialog.Builder(businessshop_infActivity.this)
				.setTitle("拍照")
				.setSingleChoiceItems(
						getResources().getStringArray(R.array.shop_pic_chooser),
						-1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								switch (which) {
								case 0:
									// Asks the picker for an 80 by 80 square crop returned inline
									// in the "data" extra, which the FILE_STATE branch reads.
									Intent pick_intent = new Intent(
											Intent.ACTION_GET_CONTENT, null);
									pick_intent.setType("image/*");
									pick_intent.putExtra("crop", "true");
									pick_intent.putExtra("aspectX", 1);
									pick_intent.putExtra("aspectY", 1);
									pick_intent.putExtra("outputX", 80);
									pick_intent.putExtra("outputY", 80);
									pick_intent.putExtra("return-data", true);
									startActivityForResult(pick_intent,
											FILE_STATE);
									break;
								case 1:
									// Builds and stores a file path before the camera starts; the
									// camera intent itself carries only the action.
									photo_uri = getPhotoUri();
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									startActivityForResult(intent, CAMIF_STATE);
									break;
								default:
									break;
								}

								dialog.dismiss();
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 获取图片路径
	 * 
	 * @return 将uri信息返回
	 */
	private Uri getPhotoUri() {
		// Path is external storage, then "activity", then a 14-digit timestamp with ".jpg".
		String dateTime = MessageFormat.format("{0,date,yyyyMMddHHmmss}",
				System.currentTimeMillis());
		File dirs = new File(Environment.getExternalStorageDirectory()
				+ "/activity");

		// Creates the folder, and any missing parents, on first use.
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		file_Path = Environment.getExternalStorageDirectory() + "/activity/"
				+ dateTime + ".jpg";
		return Uri.fromFile(new File(file_Path));
	}

	/**
	 * 初始化纠错信息页面
	 */
	private void initError1() {

		// Wires the free-text correction screen: back resets it, submit validates and posts.
		Button left_button = (Button) businessshop_inf_error_layout_1
				.findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				errorBackAction();
			}
		});
		((TextView) businessshop_inf_error_layout_1
				.findViewById(R.id.head_text)).setText("商家信息纠错");

		error_message_other = (EditText) businessshop_inf_error_layout_1
				.findViewById(R.id.error_message);
		email_other = (EditText) businessshop_inf_error_layout_1
				.findViewById(R.id.email);

		// Fields are cleared only here, when the screen is first set up.
		error_message_other.setText("");
		email_other.setText("");

		Button sub_bt = (Button) businessshop_inf_error_layout_1
				.findViewById(R.id.sub_button);
		sub_bt.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				String r_message = error_message_other.getEditableText()
						.toString();
				// The message is required; a blank one shows a toast and sends nothing.
				if (r_message != null && !"".equals(r_message.trim())) {

					String email_message = email_other.getEditableText()
							.toString();

					if (email_message != null
							&& !"".equals(email_message.trim())) {
						if (!(email_message.contains("@") && email_message
								.contains("."))) {

							Toast.makeText(businessshop_infActivity.this,
									"邮件格式不正确!", Toast.LENGTH_LONG).show();
							return;
						}
					}
					// Disabled while the post runs; ERROR_ERROR, ERROR_UP_SUCCESS and the
					// server-message Runnable each re-enable it.
					businessshop_inf_error_layout_1.findViewById(
							R.id.sub_button).setClickable(false);
					doErrorAction(id, null, null, null, null, null, null, null,
							null, null, null, r_message, email_message);
				} else {
					Toast.makeText(businessshop_infActivity.this, "信息不能为空!",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * 纠错页面返回
	 */
	private void errorBackAction() {
		// Shared by both correction screens and the location screen's back path; it re-enables
		// both submit buttons whichever screen was open.
		int index = main_view.indexOfChild(businessshop_inf_layout);
		main_view.setDisplayedChild(index);

		state_back = -1;
		businessshop_inf_error_inf_layout.findViewById(R.id.sub_button)
				.setClickable(true);
		businessshop_inf_error_layout_1.findViewById(R.id.sub_button)
				.setClickable(true);
	}

	/**
	 * 初始化纠错信息第二页面
	 */
	private void initError2() {
		// Runs on each choice 1 from the correction menu, so the rows always show the latest
		// loaded shop data.
		Button left_button_1 = (Button) businessshop_inf_error_inf_layout
				.findViewById(R.id.left_button);
		left_button_1.setVisibility(View.VISIBLE);
		left_button_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				errorBackAction();
			}
		});
		((TextView) businessshop_inf_error_inf_layout
				.findViewById(R.id.head_text)).setText("商家信息纠错");

		linearLayout = (LinearLayout) businessshop_inf_error_inf_layout
				.findViewById(R.id.shop_inf_layout);
		// Old rows are removed first, or every visit would add another set of four rows.
		linearLayout.removeAllViews();
		name_view = setErrorView("名称:", "" + inf_BusinessShopInfo.getName(),
				true);
		linearLayout.addView(name_view);

		address_view = setErrorView("地点:", ""
				+ inf_BusinessShopInfo.getAddress(), true);
		linearLayout.addView(address_view);

		arean_view = setErrorView("地区:", inf_BusinessShopInfo.getArea(), true);
		linearLayout.addView(arean_view);

		// The phone row is last, so its border is hidden; the "" prefix shows a null phone as
		// "null".
		phone_view = setErrorView("电话:", "" + inf_BusinessShopInfo.getPhone(), false);
		linearLayout.addView(phone_view);

		email_2 = ((EditText) businessshop_inf_error_inf_layout
				.findViewById(R.id.email));
		email_2.setText("");

		Button sub_bt = (Button) businessshop_inf_error_inf_layout
				.findViewById(R.id.sub_button);
		sub_bt.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				String name = ((EditText) name_view.findViewById(R.id.value))
						.getEditableText().toString();
				String address = ((EditText) address_view
						.findViewById(R.id.value)).getEditableText().toString();
				String arean = ((EditText) arean_view.findViewById(R.id.value))
						.getEditableText().toString();
				String phone = ((EditText) phone_view.findViewById(R.id.value))
						.getEditableText().toString();
				String email = email_2.getEditableText().toString();

				// Name is required and email optional, with the same "@" and "." check as the
				// free-text screen.
				if (name != null && !"".equals(name.trim())) {
					if (email != null && !"".equals(email.trim())) {

						if (!(email.contains("@") && email.contains("."))) {
							Toast.makeText(businessshop_infActivity.this,
									"邮件格式不正确!", Toast.LENGTH_LONG).show();
							return;
						}
					}
					businessshop_inf_error_inf_layout.findViewById(
							R.id.sub_button).setClickable(false);
					// Arguments are positional: address, area, name, phone and email are filled
					// and the rest are null.
					doErrorAction(id, null, address, arean, null, null, null,
							null, name, phone, null, null, email);
				} else {
					Toast.makeText(businessshop_infActivity.this, "名称不能为空!",
							Toast.LENGTH_LONG).show();
					return;
				}
			}

		});
	}

	/**
	 * 商家信息纠错
	 * 
	 */
	private void doErrorAction(final String shopid, final String status,
			final String address, final String area, final String category2,
			final String comtscore2, final String latitude,
			final String longitude, final String name, final String phone,
			final String region, final String comment, final String email) {
		// Up to three tries until a non-null result; code "0" is success, another code shows the
		// server's message, and null or a JSON error gives ERROR_ERROR.
		new Thread() {
			@Override
			public void run() {

				try {

					for (int count = 0; count < 3; count++) {
						error_ShopInfoResult = ShopMgr.getFeedback(shopid,
								status, address, area, category2, comtscore2,
								latitude, longitude, name, phone, region,
								comment, email);
						if (error_ShopInfoResult != null) {
							break;
						}
					}

					// A non-null result is expected to carry a non-null code here.
					if (error_ShopInfoResult != null
							&& error_ShopInfoResult.getCode().equals("0")) {
						handler.sendEmptyMessage(ERROR_UP_SUCCESS);
					} else {
						if (error_ShopInfoResult != null) {
							// The message is read from the shared field when the Runnable runs on
							// the UI thread.
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(businessshop_infActivity.this,
											error_ShopInfoResult.getMessage(),
											Toast.LENGTH_SHORT).show();
									businessshop_inf_error_inf_layout
											.findViewById(R.id.sub_button)
											.setClickable(true);
									businessshop_inf_error_layout_1
											.findViewById(R.id.sub_button)
											.setClickable(true);
								}
							});

						} else {
							handler.sendEmptyMessage(ERROR_ERROR);
						}
					}
				} catch (JSONException e) {
					LogUtil.e("business.", "paraseJsonException", e);
					handler.sendEmptyMessage(ERROR_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 设置商家纠错信息
	 * 
	 * @param left_text
	 * @param right_text
	 * @param isShowBorder
	 * @return
	 */
	private View setErrorView(String left_text, String right_text,
			boolean isShowBorder) {
		// One editable label and value row for the correction screen; the border is hidden for the
		// last row.
		View tempView = mInflater.inflate(
				R.layout.businessshop_inf_error_inf_list_item, null);

		((TextView) tempView.findViewById(R.id.name)).setText("" + left_text);
		((EditText) tempView.findViewById(R.id.value)).setText("" + right_text);

		if (!isShowBorder) {
			tempView.findViewById(R.id.border_view).setVisibility(View.GONE);
		}
		return tempView;
	}

	/**
	 * Leaves the comment form and clears its inputs; the null checks cover a back press before
	 * initComment has run.
	 */
	private void commentBackAction() {

		int index = main_view.indexOfChild(businessshop_inf_layout);
		main_view.setDisplayedChild(index);
		state_back = -1;
		if (comment_input_avag != null) {
			comment_input_avag.setText("");
		}
		if (comment_input_aren != null) {
			comment_input_aren.setText("");
		}
		if (ratingBar != null) {
			ratingBar.setRating(0F);
		}
	}

	/**
	 * 初始化评论
	 */
	private void initComment() {
		// Sets up the comment form once: the rating pickers, the text fields and the submit
		// checks.
		Button left_button = (Button) businessshop_comment_view
				.findViewById(R.id.left_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commentBackAction();
			}
		});

		// The first picker's label depends on the shop's category1 code; any other code, or no
		// loaded shop, leaves it empty and the pickers are hidden.
		String kouwei_name = "";
		String huangjing_name = "环境质量";
		String fuwu_name = "服务质量";

		if (inf_BusinessShopInfo != null
				&& inf_BusinessShopInfo.getCategory1() != null) {

			if (inf_BusinessShopInfo.getCategory1().equals("10")
					|| inf_BusinessShopInfo.getCategory1().equals("55")) {
				kouwei_name = "口味如何";
			} else if (inf_BusinessShopInfo.getCategory1().equals("50")) {
				kouwei_name = "效果";
			} else if (inf_BusinessShopInfo.getCategory1().equals("60")) {
				kouwei_name = "房间";
			} else if (inf_BusinessShopInfo.getCategory1().equals("20")) {
				kouwei_name = "消费";
			} else {
				kouwei_name = "";
			}

		}

		((TextView) businessshop_comment_view
				.findViewById(R.id.head_text)).setText("用户评论");

		// 三个点评按钮
		LinearLayout choooser_bar_container = (LinearLayout) businessshop_comment_view
				.findViewById(R.id.chooser_button_bar);
		// The third view is last in the bar, so its border is hidden.
		huangjing_View = setCommnetView(huangjing_name, "非常好", true);
		kouwei_View = setCommnetView(kouwei_name, "非常好", true);
		fuwu_View = setCommnetView(fuwu_name, "非常好", false);
		// With no first label the whole bar is hidden, but all three tags are still set to "99"
		// because commentAction sends them.
		if (kouwei_name == null || "".equals(kouwei_name.trim())) {
			huangjing_View.setTag("99");
			kouwei_View.setTag("99");
			fuwu_View.setTag("99");
			choooser_bar_container.setVisibility(View.GONE);
		}

		else {
			// Cleared first so the bar holds exactly the three pickers, in the order first,
			// environment, service.
			choooser_bar_container.removeAllViews();
			choooser_bar_container.setVisibility(View.VISIBLE);

			kouwei_View.setTag("99");
			choooser_bar_container.addView(kouwei_View);
			kouwei_View.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(businessshop_infActivity.this)
							.setTitle("评价")
							.setSingleChoiceItems(kou_wei_Array, 0,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											((TextView) kouwei_View
													.findViewById(R.id.center_msg))
													.setText(kou_wei_Array[which]);

											// Score is 100 minus (index times 10 plus 1): index 0
											// gives 99, index 1 gives 89, index 2 gives 79; the
											// "99" default matches index 0.
											kouwei_View
													.setTag((100 - (which * 10 + 1)) + "");

											dialog.dismiss();
										}

									}).setNegativeButton("取消", null).show();

				}
			});

			huangjing_View.setTag("99");
			choooser_bar_container.addView(huangjing_View);
			huangjing_View.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(businessshop_infActivity.this)
							.setTitle("评价")
							.setSingleChoiceItems(kou_wei_Array, 0,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											((TextView) huangjing_View
													.findViewById(R.id.center_msg))
													.setText(kou_wei_Array[which]);

											huangjing_View
													.setTag((100 - (which * 10 + 1)) + "");
											dialog.dismiss();
										}

									}).setNegativeButton("取消", null).show();
				}
			});

			// Same picker pattern and score formula as the other two.
			fuwu_View.setTag("99");
			fuwu_View.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(businessshop_infActivity.this)
							.setTitle("评价")
							.setSingleChoiceItems(kou_wei_Array, 0,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											((TextView) fuwu_View
													.findViewById(R.id.center_msg))
													.setText(kou_wei_Array[which]);

											fuwu_View
													.setTag((100 - (which * 10 + 1)) + "");
											dialog.dismiss();
										}

									}).setNegativeButton("取消", null).show();
				}
			});
			choooser_bar_container.addView(fuwu_View);
		}

		// Fields are found here, so the submit handler and commentAction can read them.
		comment_input_avag = (EditText) businessshop_comment_view
				.findViewById(R.id.input_avag);
		comment_input_aren = (EditText) businessshop_comment_view
				.findViewById(R.id.aren);

		ratingBar = (RatingBar) businessshop_comment_view
				.findViewById(R.id.leve_bar);

		comment_bt = (Button) businessshop_comment_view
				.findViewById(R.id.sub_button);
		comment_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A user name that is null, blank, or 10 characters or fewer after trimming gets
				// the sign-in toast and nothing is posted.
				if (user_name == null || "".equals(user_name.trim())
						|| user_name.trim().length() <= 10) {
					Toast.makeText(businessshop_infActivity.this,
							R.string.commend_login, Toast.LENGTH_SHORT).show();
					return;
				}

				String comment_input_avag_value = comment_input_avag
						.getEditableText().toString();

				String comment_input_aren_value = comment_input_aren
						.getEditableText().toString();

				// Comment text is required and must be at least ShopMgr.COMMENTMESSAGESIZE
				// characters after trimming; the average price may be empty.
				if (comment_input_aren_value == null
						|| "".equals(comment_input_aren_value.trim())) {
					Toast.makeText(businessshop_infActivity.this, "请输入个人评论！",
							Toast.LENGTH_LONG).show();

				} else {
					if (comment_input_aren_value != null
							&& comment_input_aren_value.trim().length() < ShopMgr.COMMENTMESSAGESIZE) {
						Toast.makeText(businessshop_infActivity.this,
								"评论内容不得少于" + ShopMgr.COMMENTMESSAGESIZE + "个字",
								Toast.LENGTH_LONG).show();
					} else {
						commentAction();
					}
				}
			}
		});
	}

	/**
	 * 提交点评
	 * 
	 */
	private void commentAction() {
		// Posts the comment on a worker thread: code "0" clears the form and returns to details,
		// another code shows the server message, and null or a JSON error gives code 0.
		new Thread() {
			@Override
			public void run() {
				try {
					
					// Each picker's tag is sent as text; a picker never opened sends its default
					// "99".
					ShopInfoResult tempShopInfoResult = ShopMgr.comment(
							user_name, id,
							comment_input_aren.getEditableText().toString(),
							ratingBar.getRating() + "",
							comment_input_avag.getEditableText().toString(),
							kouwei_View.getTag() + "",
							huangjing_View.getTag() + "",
							fuwu_View.getTag() + "");
					if (tempShopInfoResult != null) {

						String code = tempShopInfoResult.getCode();
						if (code != null && code.trim().equals("0")) {
							handler.post(new Runnable() {
								@Override
								public void run() {

									commentBackAction();

									Toast.makeText(businessshop_infActivity.this,
											R.string.comment_ok,
											Toast.LENGTH_SHORT).show();
								}
							});

						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(businessshop_infActivity.this,
											""+tempShopInfoResult.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
							});

						}
					} else {
						handler.sendEmptyMessage(0);
					}

				} catch (JSONException e) {
					LogUtil.e("business.", "paraseJsonException", e);
					handler.sendEmptyMessage(0);
				}
			}
		}.start();

	}

	/**
	 * Closes the loading dialog if the activity ends before any handler message arrives.
	 */
	@Override
	protected void onDestroy() {
		if (pDialog != null)
			pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Back is always consumed and routed through backAction; other keys return false without
	 * calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			handled = true;
		}

		return handled;

	}

	/**
	 * Routes back by state_back; with -1, or any value not listed, the activity finishes.
	 */
	private void backAction() {
		if (state_back == COMMENT_BACK) {
			commentBackAction();
		} else if (state_back == PHOTO_BACK) {
			photoBackAction();
		} else if (state_back == ERROR_BACK) {
			errorBackAction();
		} else if (state_back == COMMENTLIST_BACK) {
			commerListBackAction();
		} else {
			finish();
		}
	}

	/*
	 * 程序的返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The upload screen opens for any RESULT_OK, so gallery, camera and crop results all land
		// there with state_back set to PHOTO_BACK.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			int index = main_view.indexOfChild(businessshop_upload_layout);
			main_view.setDisplayedChild(index);
			state_back = PHOTO_BACK;

			// Gallery and crop results both come back under FILE_STATE and carry the bitmap in the
			// "data" extra; a missing bitmap shows a toast and leaves the old one.
			if (requestCode == FILE_STATE) {
				Bundle extras = data.getExtras();
				current_bitmap = extras != null ? (Bitmap) extras.get("data") : null;
				if (current_bitmap != null) {
					photograph_image_view.setImageBitmap(current_bitmap);

				} else {
					Toast.makeText(this, R.string.pic_error, 0).show();
				}
				return;
			} else if (requestCode == CAMIF_STATE) {

				// The camera's inline "data" bitmap is passed to a crop step whose result comes
				// back under FILE_STATE.
				Bitmap photo = (Bitmap) data.getParcelableExtra("data");

				Intent intent = getCropImageIntent(photo);
				startActivityForResult(intent, FILE_STATE);

				return;
			}

		} else if (resultCode == PIC_SRC) {

			// Sign-in results are matched on the result code, not the request code; after a
			// sign-in for an upload the source chooser opens straight away.
			CityAccount cityAccount = AuthenticationUtil
					.getAccountData(businessshop_infActivity.this);
			this.user_name = cityAccount.getAccountName();

			showPicChooserDialog();

		}

		else if (resultCode == COMMENT_SRC) {
			// After a sign-in for a comment only the user name is reloaded; the user taps the
			// comment button again.
			CityAccount cityAccount = AuthenticationUtil.getAccountData(this);
			this.user_name = cityAccount.getAccountName();
		}

	}

	/**
	 * Crop request for the camera bitmap: a 128 by 128 square returned inline in the "data" extra.
	 */
	public Intent getCropImageIntent(Bitmap data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		intent.putExtra("data", data);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 128);
		intent.putExtra("outputY", 128);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Adds detail rows in a fixed order: header with rating and picture, phone, address, coupon,
	 * transport, recommendation, keywords, description, average price; each row appears only when
	 * its value is present.
	 */
	private void reSetInf() {

		// With no collection flag the button keeps its layout text and a null tag, which the
		// collect handler treats as "collect".
		if (inf_BusinessShopInfo.getIsCollection() != null
				&& !"".equals(inf_BusinessShopInfo.getIsCollection().trim())) {

			if (inf_BusinessShopInfo.getIsCollection().trim().equals("true")) {
				collectetd_Button.setText("取消");
				collectetd_Button.setTag("false");

			} else {
				collectetd_Button.setText("收藏");
				collectetd_Button.setTag("true");

			}
		}

		if (inf_BusinessShopInfo.getName() != null) {
			((TextView) findViewById(R.id.head_text)).setText(""
					+ inf_BusinessShopInfo.getName().trim());
			View tempView = mInflater.inflate(
					R.layout.businessshop_inf_top_head_item, null);
			home_linearLayout.addView(tempView);

			// An empty star level shows 1 star; a non-empty one must parse as a float.
			if (inf_BusinessShopInfo.getStarLevel() != null
					&& !"".equals(inf_BusinessShopInfo.getStarLevel().trim())) {
				Float start = Float
						.parseFloat(inf_BusinessShopInfo.getStarLevel());
				((RatingBar) tempView.findViewById(R.id.leve_bar))
						.setRating(start);
			} else {
				((RatingBar) tempView.findViewById(R.id.leve_bar))
						.setRating(1F);
			}

			final ImageView right_image = (ImageView) tempView
					.findViewById(R.id.right_image);
			if (inf_BusinessShopInfo.getPicture() != null
					&& !"".equals(inf_BusinessShopInfo.getPicture())) {

				// A cached bitmap is shown at once; otherwise the callback sets the image when
				// loading finishes.
				Bitmap cachedImage = myloader.loadBitmap(
						inf_BusinessShopInfo.getPicture(),
						inf_BusinessShopInfo.getPicture(), true,
						new AsyncImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {
								right_image.setImageBitmap(imageDrawable);
							}
						});

				if (cachedImage != null) {
					right_image.setImageBitmap(cachedImage);
				}

				// Picture tap opens the image list for the whole shop, passing category1 as the
				// type and "top_all" as the source.
				right_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent_imagelist = new Intent(
								businessshop_infActivity.this,
								BusinessShopImageList.class);
						intent_imagelist.putExtra("type",
								inf_BusinessShopInfo.getCategory1() + "");
						intent_imagelist.putExtra("src", "top_all");
						intent_imagelist.putExtra("shopid",
								inf_BusinessShopInfo.getId() + "");
						startActivity(intent_imagelist);
					}
				});

			}
		}

		// Tapping the phone row opens the dialer with the number filled in; it does not place the
		// call.
		if (inf_BusinessShopInfo.getPhone() != null
				&& !"".equals(inf_BusinessShopInfo.getPhone().trim())) {
			View tempView = mInflater.inflate(
					R.layout.businessshop_phone_item, null);

			((TextView) tempView.findViewById(R.id.center_msg))
					.setText(inf_BusinessShopInfo.getPhone());

			ImageView tempImageView = (ImageView) tempView
					.findViewById(R.id.inf_left_image);
			tempImageView.setImageResource(R.drawable.shop_phone);
			tempImageView.setVisibility(View.VISIBLE);

			tempView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse("tel:" + inf_BusinessShopInfo.getPhone()));
					startActivity(intent);
				}
			});
			home_linearLayout.addView(tempView);
		}

		if (inf_BusinessShopInfo.getAddress() != null
				&& !"".equals(inf_BusinessShopInfo.getAddress().trim())) {
			View tempView = mInflater.inflate(
					R.layout.businessshop_phone_item, null);

			((TextView) tempView.findViewById(R.id.center_msg))
					.setText(inf_BusinessShopInfo.getAddress());

			ImageView tempImageView = (ImageView) tempView
					.findViewById(R.id.inf_left_image);

			// The address row opens the map only when both coordinates are non-null and neither is
			// "0.0"; otherwise it shows a greyed icon and has no tap action.
			if (inf_BusinessShopInfo.getLatitude() != null
					&& !"0.0".equals(inf_BusinessShopInfo.getLatitude().trim())
					&& inf_BusinessShopInfo.getLongitude() != null
					&& !"0.0".equals(inf_BusinessShopInfo.getLongitude()
							.trim())) {
				tempImageView.setImageResource(R.drawable.shop_address);
				tempImageView.setVisibility(View.VISIBLE);
				tempView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (inf_BusinessShopInfo != null
								&& inf_BusinessShopInfo.getLatitude() != null
								&& !"".equals(inf_BusinessShopInfo.getLatitude())) {
							// 进入定位页
							Intent intent = new Intent(
									businessshop_infActivity.this,
									BusinessShopMapActivity.class);
							intent.putExtra("city",
									inf_BusinessShopInfo.getCityName());
							intent.putExtra("latitude",
									inf_BusinessShopInfo.getLatitude() + "");
							intent.putExtra("longitude",
									inf_BusinessShopInfo.getLongitude() + "");

							startActivity(intent);

						} else {
							Toast.makeText(businessshop_infActivity.this,
									R.string.local_error, Toast.LENGTH_LONG)
									.show();

						}
					}
				});
			} else {
				tempImageView.setImageResource(R.drawable.shop_address_unselected);
				tempImageView.setVisibility(View.VISIBLE);
			}

			home_linearLayout.addView(tempView);
		}

		// Coupon row needs both a non-blank id and a non-blank title; PrivilegeView keeps a field
		// reference to it.
		if (inf_BusinessShopInfo.getCouponId() != null
				&& inf_BusinessShopInfo.getCouponTitle() != null
				&& !"".equals(inf_BusinessShopInfo.getCouponId().trim())
				&& !"".equals(inf_BusinessShopInfo.getCouponTitle().trim())) {
			PrivilegeView = mInflater.inflate(
					R.layout.businessshop_phone_item, null);

			((TextView) PrivilegeView.findViewById(R.id.center_msg))
					.setText("" + inf_BusinessShopInfo.getCouponTitle().trim());

			ImageView tempImageView = (ImageView) PrivilegeView
					.findViewById(R.id.inf_left_image);
			tempImageView.setImageResource(R.drawable.shop_hui);
			tempImageView.setVisibility(View.VISIBLE);

			PrivilegeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							businessshop_infActivity.this,
							PrivilegeActivity.class);

					intent.putExtra("couponId",
							inf_BusinessShopInfo.getCouponId() + "");

					startActivity(intent);
				}
			});
			home_linearLayout.addView(PrivilegeView);
		}

		// The literal strings "null" and "NULL" count as no transport data.
		if (inf_BusinessShopInfo.getTransportation() != null
				&& !inf_BusinessShopInfo.getTransportation().equals("null")
				&& !inf_BusinessShopInfo.getTransportation().equals("NULL")
				&& !inf_BusinessShopInfo.getTransportation().trim().equals("")) {

			View tempView = setContent("公交车路线", true);
			home_linearLayout.addView(tempView);

			tempView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					new AlertDialog.Builder(businessshop_infActivity.this)
							.setMessage("" + inf_BusinessShopInfo.getTransportation())
							.setTitle("公交信息提示")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).show();

				}
			});
		}

		// Any non-blank recommend type adds the row; the activity it opens always gets type "1".
		if (inf_BusinessShopInfo.getRecommendType() != null
				&& !"".equals(inf_BusinessShopInfo.getRecommendType().trim())) {

			View tempRecommendView = setContent("好友推荐", true);
			home_linearLayout.addView(tempRecommendView);

			tempRecommendView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(businessshop_infActivity.this,
							BusinessShopImageActivity.class);
					intent.putExtra("shop_id", inf_BusinessShopInfo.getId());
					intent.putExtra("type", "" + "1");
					startActivity(intent);
				}
			});
		}

		// Keywords show as plain text with the more-arrow space kept but invisible.
		if (inf_BusinessShopInfo.getKeyWord() != null
				&& !"".equals(inf_BusinessShopInfo.getKeyWord().trim())) {

			View tempRecommendView = setContent(
					"" + inf_BusinessShopInfo.getKeyWord(), false);

			home_linearLayout.addView(tempRecommendView);

		}

		// Description rejects the literal "null" only in that exact lower case, and gets a heading
		// row above it.
		if (inf_BusinessShopInfo.getDescription() != null
				&& !inf_BusinessShopInfo.getDescription().trim()
						.equals("null")
				&& !"".equals(inf_BusinessShopInfo.getDescription().trim())) {

			View tempView = mInflater.inflate(
					R.layout.businessshop_phone_item, null);

			((TextView) tempView.findViewById(R.id.center_msg)).setText("商户描述：");
			tempView.findViewById(R.id.inf_more).setVisibility(View.GONE);
			home_linearLayout.addView(tempView);

			View descriptionView = setContent(
					inf_BusinessShopInfo.getDescription(), false);

			home_linearLayout.addView(descriptionView);

		}

		// "null" is rejected in any letter case here.
		if (inf_BusinessShopInfo.getAvgPrice() != null
				&& !"".equals(inf_BusinessShopInfo.getAvgPrice().trim())
				&& !"null".equalsIgnoreCase(inf_BusinessShopInfo.getAvgPrice()
						.trim())) {

			View rePriceView = setContent("人均消费："
					+ inf_BusinessShopInfo.getAvgPrice() + "元", false);

			home_linearLayout.addView(rePriceView);

		}

	}

	// 设置点评
	private View setCommnetView(String left, String right,
			boolean isShowBorder) {
		// Comment picker row: label on the left and current choice in the middle, border hidden
		// for the last picker.
		View tempView = mInflater.inflate(
				R.layout.businessshop_comment_item, null);

		((TextView) tempView.findViewById(R.id.inf_left_image)).setText("" + left);
		((TextView) tempView.findViewById(R.id.center_msg))
				.setText("" + right);
		if (!isShowBorder) {
			tempView.findViewById(R.id.border_view).setVisibility(View.GONE);
		}
		return tempView;
	}

	/**
	 * Plain detail row; INVISIBLE keeps the arrow's space so rows with and without the arrow line
	 * up.
	 */
	private View setContent(String inf, boolean isshowMore) {
		View tempView = mInflater.inflate(R.layout.businessshop_phone_item,
				null);
		((TextView) tempView.findViewById(R.id.center_msg)).setText(inf);
		if (isshowMore) {
			tempView.findViewById(R.id.inf_more).setVisibility(View.VISIBLE);
		} else {
			tempView.findViewById(R.id.inf_more).setVisibility(View.INVISIBLE);
		}
		return tempView;
	}

	/**
	 * 获得商家信息
	 */
	private void getData() {
		// Fetches the shop on a worker thread, sends 2 or 1 to the handler, then loads comments
		// and saves the shop to history.
		new Thread() {
			@Override
			public void run() {
				try {
					// Up to three tries with a 500 ms pause after each failed one; a result with a
					// null id counts as a failure.
					for (int count = 0; count < 3; count++) {
						inf_BusinessShopInfo = ShopMgr.getSearchDataById(id);
						if (inf_BusinessShopInfo == null
								|| inf_BusinessShopInfo.getId() == null) {
							sleep(500);
						} else {
							break;
						}
					}
					if (inf_BusinessShopInfo != null
							&& inf_BusinessShopInfo.getId() != null) {
						handler.sendEmptyMessage(2);

						// Comments are fetched only after message 2 is queued, so the handler
						// builds the detail rows before it adds the first comment.
						comment_Datas = ShopMgr.getComment(id);
						if (comment_Datas != null) {
							handler.sendEmptyMessage(COMMENT_START);
						}
						// The shop is saved to history only when it loaded with an id.
						DataFactory.getInstance().saveHistoryData(
								businessshop_infActivity.this,
								inf_BusinessShopInfo);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					// A JSON error stops the fetch and shows the network toast; the loading dialog
					// is closed by this message too.
					handler.sendEmptyMessage(0);
					LogUtil.e("business.", "paraseJsonException", e);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

}
