/*
 * Runs a photo-print flow across the pages of a ViewFlipper: an intro page, a grid of selected
 * photos, and a mailing-address form. Gallery picks and camera shots come back through
 * onActivityResult, are decoded with downsampling by loadPic into PicMode entries in the vector
 * shared through DataFactory, and are drawn by GrideViewAdapter. A worker thread started in
 * onCreate asks the server for an existing record; the result sets isExit and
 * Exercise_Url.num_server, which upFile later uses to enforce the photo quota. A first batch goes
 * to the address form, which is posted on a worker thread before ExerciseUpLoadResult starts;
 * later batches go straight there. The handler carries worker-thread results back to the main
 * thread, and activity_state keeps ActivityMgr registration alive while an external picker or
 * camera is in front.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfoResult;
import com.alnerio.aclient.smart.exercise.bin.ContactInfoBean;
import com.alnerio.aclient.smart.exercise.json.ActivityInfoResultJson;
import com.alnerio.aclient.smart.exercise.json.ContactInfoBean_Json;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class Android_activityActivity extends Activity {
	/**
	 * Request codes passed to startActivityForResult. onActivityResult compares UP_STATE and
	 * Back_STATE with the result code instead of the request code.
	 */
	public static final int FILE_STATE = 20;
	public static final int CAMIF_STATE = 21;
	public static final int UP_STATE = 22;
	public static final int Back_STATE = 23;

	private View activity_user;
	private View selected_pic;
	private View home_view;
	private ViewFlipper viewFlipper;
	private Button file_UpLoad;
	private Button camif_UpLoad;
	/**
	 * This is the same Vector that DataFactory holds, so clearing or editing it here also changes
	 * DataFactory's copy. It is handed to the adapter and passed back through setData before the
	 * upload screen starts.
	 */
	private final Vector<PicMode> datas_pic = DataFactory.getInstance().getData();

	private String file_Path;

	/**
	 * Menu for a long press on a grid cell; choosing any entry deletes the cell's photo.
	 */
	private final CharSequence[] phoneItems = { "删除" };
	/**
	 * Set by initFromServer on the worker thread. It is true when the server returned a record,
	 * which lets upFile skip the 5–20 first-batch rule and the address form.
	 */
	public boolean isExit = false;
	public int state = -1;

	class PicMode {
		private Bitmap bitmap;
		private Uri uri;
		/**
		 * Size in whole kilobytes, truncated. loadPic fills it in.
		 */
		private int size = 0;
		private String name;
		private String time;

		private boolean isUpLoadSuccessed = false;
		private String file_path;

		public String getFile_path() {
			return file_path;
		}

		public void setFile_path(final String file_path) {
			this.file_path = file_path;
		}

		public String getTime() {
			return time;
		}

		public void setTime(final String time) {
			this.time = time;
		}

		public boolean isUpLoadSuccessed() {
			return isUpLoadSuccessed;
		}

		public void setUpLoadSuccessed(final boolean isUpLoadSuccessed) {
			this.isUpLoadSuccessed = isUpLoadSuccessed;
		}

		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}

		public int getSize() {
			return size;
		}

		public void setSize(final int size) {
			this.size = size;
		}

		public Uri getUri() {
			return uri;
		}

		public void setUri(final Uri uri) {
			this.uri = uri;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(final Bitmap bitmap) {
			this.bitmap = bitmap;
		}

	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_mian);
		// Pushes this activity onto ActivityMgr's stack; onDestroy pops it.
		ActivityMgr.getInstance().pushActivity(this);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		home_view = viewFlipper.findViewById(R.id.activity_home);
		selected_pic = viewFlipper.findViewById(R.id.selected_image);
		// The launching intent must carry extras, because b is used without a null check. A
		// missing "message" becomes the empty string, which is shown in the intro panel.
		final Bundle b = getIntent().getExtras();
		message = b.getString("message", "");

		// Created on the main thread, so runnables posted to it and message 0 run there. Message 0
		// means the worker thread failed to post the mailing information.
		handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(Android_activityActivity.this, "发送失败，请重新尝试!", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}

		};

		file_UpLoad = (Button) selected_pic.findViewById(R.id.bottom_bar).findViewById(R.id.button_file);
		file_UpLoad.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// Set before launching the picker so that onStop keeps this activity registered
				// with ActivityMgr while the picker covers it.
				activity_state = ACTIVITY_EXTERNAL;
				final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
				intent.setType(IMAGE_UNSPECIFIED);
				startActivityForResult(intent, FILE_STATE);
			}
		});

		camif_UpLoad = (Button) selected_pic.findViewById(R.id.bottom_bar).findViewById(R.id.button_carmef);
		camif_UpLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				// The camera writes to a file URI chosen in advance. It is kept in photo_uri
				// because onActivityResult loads the photo from that URI, not from the result
				// intent.
				photo_uri = getPhotoUri();
				activity_state = ACTIVITY_EXTERNAL;
				final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photo_uri);
				startActivityForResult(intent, CAMIF_STATE);
			}
		});

		activity_user = viewFlipper.findViewById(R.id.promotions_user_inf_id);
		mInflater = LayoutInflater.from(this);

		// button_2 opens the grid with both gallery and camera buttons; button_1 shows only the
		// gallery button. Both empty any earlier selection so each visit starts with no photos.
		final Button button_camary = (Button) home_view.findViewById(R.id.button_2);
		button_camary.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				viewFlipper.showNext();
				file_UpLoad.setVisibility(View.VISIBLE);
				camif_UpLoad.setVisibility(View.VISIBLE);
				// clearPhotoData uses grideViewAdapter. That field is created by setPicMode
				// further down in onCreate, so it already exists when this click can run.
				clearPhotoData();
			}
		});

		final Button button_file = (Button) home_view.findViewById(R.id.button_1);
		button_file.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				viewFlipper.showNext();
				file_UpLoad.setVisibility(View.VISIBLE);
				camif_UpLoad.setVisibility(View.GONE);
				clearPhotoData();
			}
		});

		final TextView home_title = (TextView) home_view.findViewById(R.id.title_name);
		home_title.setText("爱冲印");

		final Button home_button = (Button) home_view.findViewById(R.id.share);
		home_button.setVisibility(View.INVISIBLE);

		final Button home_button_back = (Button) home_view.findViewById(R.id.btnQuit);
		home_button_back.setVisibility(View.VISIBLE);
		home_button_back.setText("返回");
		home_button_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// Clears the shared DataFactory state before leaving, so the next launch does not
				// see this session's photos or results.
				DataFactory.getInstance().clear();
				finish();
			}
		});

		final Button home_button_phone = (Button) home_view.findViewById(R.id.introl_inf_panel)
				.findViewById(R.id.button_phone);
		home_button_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "00000000000"));
				startActivity(intent);
			}
		});

		final Button button_upload = (Button) selected_pic.findViewById(R.id.share);
		button_upload.setText("上传");
		button_upload.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				upFile();
			}
		});
		final TextView selected_content_title = (TextView) selected_pic.findViewById(R.id.title_name);
		selected_content_title.setText("已选择照片");

		final CheckBox checkBox = (CheckBox) activity_user.findViewById(R.id.check_id);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			// Turns the four address fields on or off together.
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

				final View accepter_name = activity_user.findViewById(R.id.accepter_name_panel).findViewById(
						R.id.accepter_name_text);
				final View accepter_phone = activity_user.findViewById(R.id.accepter_phone_panel).findViewById(
						R.id.accepter_phone_text);
				final View accepter_zip_code = activity_user.findViewById(R.id.accepter_youbian_panel).findViewById(
						R.id.accepter_youbian_text);
				final View contact_address = activity_user.findViewById(R.id.accepter_address_panel).findViewById(
						R.id.accepter_address_text);
				if (isChecked) {
					accepter_name.setEnabled(true);
					accepter_phone.setEnabled(true);
					accepter_zip_code.setEnabled(true);
					contact_address.setEnabled(true);

				} else {

					accepter_name.setEnabled(false);
					accepter_phone.setEnabled(false);
					accepter_zip_code.setEnabled(false);
					contact_address.setEnabled(false);
				}
			}
		});
		// Set after the listener is attached. If the box starts unchecked, the change fires the
		// listener and enables the four fields.
		checkBox.setChecked(true);

		final Button user_inf = (Button) activity_user.findViewById(R.id.share);
		user_inf.setText("确定");
		user_inf.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				// Asks for confirmation, then posts the form through transToUpActivity(true)
				// before opening the upload screen.
				new AlertDialog.Builder(Android_activityActivity.this).setMessage("你确定你填写的信息没有错误？").setTitle("提示:")
						.setPositiveButton("确定",

								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
										transToUpActivity(true);

									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
							}
						}).show();

			}
		});

		final TextView user_title = (TextView) activity_user.findViewById(R.id.title_name);
		user_title.setText("填写邮寄信息");
		// Must run before any path that touches grideViewAdapter: clearPhotoData, onActivityResult
		// and toUpActivityAction.
		setPicMode(selected_pic);
		setBackButton((Button) selected_pic.findViewById(R.id.btnQuit));

		setBackButton((Button) activity_user.findViewById(R.id.btnQuit));

		final TextView inf_Message = (TextView) findViewById(R.id.drawer).findViewById(R.id.content)
				.findViewById(R.id.introl_inf_panel).findViewById(R.id.message);
		inf_Message.setText(message + "");
		// Network work runs off the main thread. If any FTP or URL setting is unset it is reloaded
		// first. The account name then becomes the sender phone number before the server query.
		// upFile reads isExit and num_server directly, so it sees whatever this thread has written
		// by the time of the tap.
		new Thread() {
			public void run() {
				if (Exercise_Url.url == null || Exercise_Url.FTP_URL == null || Exercise_Url.USER == null)
				{
					Exercise_Util.reSetFtp();
				}

				final CityAccount cityAccount = AuthenticationUtil.getAccountData(Android_activityActivity.this);
				Exercise_Url.PHONE_NUMBER = cityAccount.getAccountName();
				initFromServer();
			}
		}.start();

	}


	/**
	 * Remaining quota is MaxNum − (num_server + successful uploads in DataFactory). For example,
	 * MaxNum 20, num_server 5 and 3 successes leave 12, so 12 selected photos pass and 13 get the
	 * pic_full toast.
	 */
	private void upFile() {
		if (Exercise_Url.MaxNum - (Exercise_Url.num_server + DataFactory.getInstance().getSuccessedData().size()) > 0
				&& Exercise_Url.MaxNum - (Exercise_Url.num_server + DataFactory.getInstance().getSuccessedData().size()) >= datas_pic.size()) {
			if (!isExit) {
				// First batch: there is no server record and DataFactory holds no success or
				// failure. It must have 5 to 20 photos and then goes to the address form through
				// doSubAction(false).
				if (DataFactory.getInstance().getSuccessedData().size() == 0
						&& DataFactory.getInstance().getFailData().size() == 0) {
					if (datas_pic.size() < 5 || datas_pic.size() > 20) {
						new AlertDialog.Builder(Android_activityActivity.this)
								.setMessage("请选择5-20张照片\n 至少上传5张照片\n 至多上传20张照片").setTitle("提示:")
								.setPositiveButton("确定",

										new DialogInterface.OnClickListener() {
											public void onClick(final DialogInterface dialog, final int which) {
												dialog.dismiss();

											}
										}).show();

					} else {

						doSubAction(false);

					}

				} else {
					// A retry within this session needs at least one photo and skips the form,
					// since the address was already sent.
					if (datas_pic.size() == 0) {
						Toast.makeText(this, "请至少选择一副照片", Toast.LENGTH_LONG).show();
					} else {
						doSubAction(true);
					}
				}
			} else {
				// The server already has a record, so any non-empty selection uploads without
				// asking for the address again.
				if (datas_pic.size() == 0) {
					Toast.makeText(this, R.string.chooser_pic_one_exception, Toast.LENGTH_SHORT).show();
				} else {
					doSubAction(true);
				}
			}
		} else {
			Toast.makeText(this, R.string.pic_full_exception, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Confirmation dialog. With isTrans true it opens the upload screen without posting the form;
	 * with false it flips to the next page, the address form.
	 */
	private void doSubAction(final boolean isTrans) {
		new AlertDialog.Builder(Android_activityActivity.this).setMessage("你确定上传吗？").setTitle("提示:")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								if (isTrans) {
									transToUpActivity(false);
								} else {
									viewFlipper.showNext();
								}

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Sends the same list request as initFromServer but returns the parsed bean and lets
	 * JSONException reach the caller. The request runs on the calling thread, so it must not be
	 * called from the main thread.
	 */
	private ContactInfoBean getState() throws JSONException {
		final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("mobilenum", Exercise_Url.PHONE_NUMBER + ""));
		parameters.add(new BasicNameValuePair("phase", Exercise_Url.phase + ""));
		final HttpPost httpPost = Command.getHttpPost(Exercise_Url.url, "activity.photo.print.list", parameters);

		final ContactInfoBean_Json contactJson = new ContactInfoBean_Json();
		final ContactInfoBean contactInfoBean = contactJson.getJsonObject(NetworkUtilities.doHttpPost(httpPost));
		return contactInfoBean;
	}

	/**
	 * With reWriteUserInf true, the form is posted on a worker thread. Success returns to the main
	 * thread through handler.post; any false result, including a validation failure that has
	 * already shown its own toast, also sends message 0.
	 */
	private void transToUpActivity(final boolean reWriteUserInf) {

		if (reWriteUserInf) {
			new Thread() {
				public void run() {
					if (upLoadUserInf(activity_user)) {

						handler.post(new Runnable() {
							public void run() {
								toUpActivityAction();
							}
						});

					} else {
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
		} else {
			toUpActivityAction();
		}

	}

	/**
	 * Hands the selection to DataFactory, then detaches the adapter so the grid shows
	 * placeholders. onActivityResult reattaches datas_pic after a later pick.
	 */
	private void toUpActivityAction() {
		DataFactory.getInstance().setData(datas_pic);
		grideViewAdapter.setDatas(null);
		final Intent intent = new Intent(Android_activityActivity.this, ExerciseUpLoadResult.class);
		startActivityForResult(intent, UP_STATE);
	}

	/**
	 * Builds a path under external storage in the "activity" directory, named by the current time
	 * to the second, and creates the directory if it is missing. file_Path keeps the same path as
	 * a string.
	 */
	private Uri getPhotoUri() {
		final String dateFormat = "{0,date,yyyyMMddHHmmss}";
		final String time = MessageFormat.format(dateFormat, System.currentTimeMillis());
		final File dirs = new File(Environment.getExternalStorageDirectory() + "/activity");
		if (!dirs.exists()) {
			dirs.mkdirs();
		}
		file_Path = Environment.getExternalStorageDirectory() + "/activity/" + time + ".png";
		final File file = new File(file_Path);
		return Uri.fromFile(file);

	}

	/**
	 * Runs on a worker thread because it does network I/O. It reads the four form fields and
	 * validates them through checkInfUser, then posts "activity.photo.print.add". Only a parsed
	 * result with code "0" or "1" counts as success. A validation failure, a JSON error or any
	 * other code returns false.
	 */
	private boolean upLoadUserInf(final View userView) {
		final EditText accepter_name = (EditText) userView.findViewById(R.id.accepter_name_panel).findViewById(
				R.id.accepter_name_text);
		final String contactname = accepter_name.getEditableText().toString();

		final EditText accepter_phone = (EditText) userView.findViewById(R.id.accepter_phone_panel).findViewById(
				R.id.accepter_phone_text);
		final String contactphone = accepter_phone.getEditableText().toString();

		final EditText accepter_zip_code = (EditText) userView.findViewById(R.id.accepter_youbian_panel).findViewById(
				R.id.accepter_youbian_text);
		final String zipcode = accepter_zip_code.getEditableText().toString();

		final EditText contact_address = (EditText) userView.findViewById(R.id.accepter_address_panel).findViewById(
				R.id.accepter_address_text);
		final String contactaddress = contact_address.getEditableText().toString();

		if (checkInfUser(Exercise_Url.PHONE_NUMBER, contactname, contactphone, zipcode, contactaddress)) {
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("mobilenum", Exercise_Url.PHONE_NUMBER + ""));
			parameters.add(new BasicNameValuePair("contactphone", contactphone + ""));
			parameters.add(new BasicNameValuePair("contactname", contactname + ""));
			parameters.add(new BasicNameValuePair("contactaddress", contactaddress + ""));
			parameters.add(new BasicNameValuePair("zipcode", zipcode + ""));
			parameters.add(new BasicNameValuePair("phase", Exercise_Url.phase + ""));
			final HttpPost httpPost = Command.getHttpPost(Exercise_Url.url, "activity.photo.print.add", parameters);
			try {
				final String message_Result = NetworkUtilities.doHttpPost(httpPost);

				final ActivityInfoResultJson tempActivityInfoResultJson = new ActivityInfoResultJson();

				final ActivityInfoResult tempActivityInfoResult = tempActivityInfoResultJson.getJsonObject(message_Result);
				if ((tempActivityInfoResult != null)
						&& (tempActivityInfoResult.getCode().equals("0") || tempActivityInfoResult.getCode().equals("1"))) {
					return true;
				} else {
					return false;

				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}

		}

		return false;

	}

	/**
	 * Checks fields in order and stops at the first failure, posting one toast to the main thread
	 * and returning false. senderPhone comes from the account name, not from the form.
	 */
	private boolean checkInfUser(final String senderPhone, final String accepter_name, final String accepter_phone,
						final String zipcode, final String contact_address) {
		if (!FunctionUtil.isMobileNumber(senderPhone)) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(Android_activityActivity.this, "您的手机号码为无效手机号码！", Toast.LENGTH_LONG).show();
				}
			});

		} else if (accepter_name == null || "".equals(accepter_name.trim())) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(Android_activityActivity.this, "请输入收件人的真实名字！", Toast.LENGTH_LONG).show();
				}
			});

		} else if (!FunctionUtil.isMobileNumber(accepter_phone)) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(Android_activityActivity.this, "收件人的手机号码无效！", Toast.LENGTH_LONG).show();
				}
			});

		} else if (zipcode == null || "".equals(zipcode.trim())) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(Android_activityActivity.this, "请填写收件人的邮编！", Toast.LENGTH_LONG).show();
				}
			});

		} else if (contact_address == null || "".equals(contact_address.trim())) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(Android_activityActivity.this, "请填写收件人的详细地址！", Toast.LENGTH_LONG).show();
				}
			});
		} else {
			return true;
		}
		return false;
	}

	private LayoutInflater mInflater;
	private GrideViewAdapter grideViewAdapter;
	public Handler handler;
	public String message;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int PHOTOZOOM = 2;
	// Marks that an external picker/camera activity is in front
	private static final int ACTIVITY_EXTERNAL = 1;
	/**
	 * −1 means no external activity is in front. onStart resets it to this value.
	 */
	private int activity_state = -1;
	private Uri photo_uri;

	/**
	 * Detaches the adapter first so the grid never draws a recycled bitmap, then recycles each
	 * bitmap and empties the shared vector.
	 */
	private void clearPhotoData() {
		grideViewAdapter.setDatas(null);

		for (int i = 0; i < datas_pic.size(); i++) {
			final PicMode tempPicMode = datas_pic.get(i);
			if (tempPicMode != null) {
				final Bitmap tepBitmap = tempPicMode.getBitmap();
				if (tepBitmap != null && !tepBitmap.isRecycled()) {
					tepBitmap.recycle();
				}
				tempPicMode.setBitmap(null);
			}
		}
		datas_pic.clear();
	}

	/**
	 * Used on both inner pages; each flips back one page.
	 */
	private void setBackButton(final Button back_view) {
		back_view.setText("返回");
		back_view.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				viewFlipper.showPrevious();
			}
		});
	}

	/**
	 * With RESULT_OK, a gallery pick uses the URI in the returned intent and a camera shot uses
	 * the stored photo_uri. setDatas reattaches the vector, which toUpActivityAction may have
	 * detached, and refreshes the grid. A result code of UP_STATE or Back_STATE jumps back to the
	 * selected-photos page; any other result does nothing.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == FILE_STATE) {
				final Uri uri = data.getData();
				loadPic(uri, datas_pic);
				grideViewAdapter.setDatas(datas_pic);
			} else if (requestCode == CAMIF_STATE) {
				loadPic(photo_uri, datas_pic);
				grideViewAdapter.setDatas(datas_pic);
			}
		} else if (resultCode == UP_STATE) {
			final int index = viewFlipper.indexOfChild(selected_pic);
			viewFlipper.setDisplayedChild(index);
		} else if (resultCode == Back_STATE) {
			final int index = viewFlipper.indexOfChild(selected_pic);
			viewFlipper.setDisplayedChild(index);
		}
	}

	/**
	 * Resolves a content URI to a filesystem path through the DATA column of the query result. A
	 * file URI (the camera's photo_uri) is its own path. A null uri gives null.
	 */
	private File getFileFromUri(final Uri uri) {
		File file = null;
		if (uri != null && "file".equals(uri.getScheme())) {
			file = new File(uri.getPath());
		} else if (uri != null) {
			final String[] proj = { MediaStore.Images.Media.DATA };
			// Reads the first row of the query result. If the query returns no usable row, the
			// failure is caught in loadPic, which shows a toast.
			final Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
			final int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			final String img_path = actualimagecursor.getString(actual_image_column_index);
			file = new File(img_path);
		}
		return file;
	}

	/**
	 * Decodes one image into a new PicMode and appends it. If decoding returns null, nothing is
	 * added and no message appears; any exception shows a toast instead.
	 */
	private void loadPic(final Uri uri, final Vector<PicMode> datasPicMode) {
		try {
			final File file = getFileFromUri(uri);
			int file_inSampleSize = 1;
			// Downsample by one step for every 20 KB of file size
			if (file != null) {
				// For example, a 100 KB file gives 102400 / 20480 = 5, plus 1 = 6. BitmapFactory
				// rounds inSampleSize down to a power of two, so the image is decoded at 1/4 width
				// and height.
				file_inSampleSize = (int) (file.length() / (20 * 1024)) + 1;
			}

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// The long division happens before widening, so a 1536-byte file gives 1, not 1.5.
			final double pic_Size_K = file.length() / 1024;
			options.inSampleSize = file_inSampleSize;
			options.inJustDecodeBounds = false;
			final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (bitmap != null) {
				final PicMode tempPicMode = new PicMode();
				tempPicMode.setBitmap(bitmap);
				tempPicMode.setUri(uri);
				tempPicMode.setFile_path(file.getAbsolutePath());
				tempPicMode.setSize((int) pic_Size_K);

				datasPicMode.add(tempPicMode);
			}
		} catch (final Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法读取该图片，请重新选择！", Toast.LENGTH_LONG).show();
		}

	}

	private void showMessageDialog(final String message) {
		new AlertDialog.Builder(this).setMessage(message).setTitle("提示！")

		.setNegativeButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
			}
		})

				.show();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (viewFlipper.getDisplayedChild() == 0) {
				DataFactory.getInstance().clear();
				finish();

			} else {
				viewFlipper.showPrevious();
			}

			return true;

		}
		return false;
	}

	/**
	 * Grid adapter that always reports 20 cells. Cells with no photo, or any cell when datas is
	 * null, show the default image with the "add photo" label.
	 */
	private class GrideViewAdapter extends BaseAdapter {

		private Vector<PicMode> datas;

		@Override
		public int getCount() {
			return 20;
		}

		public void setDatas(final Vector<PicMode> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		/**
		 * Ignores indexes past the end. When attached, it removes from the shared datas_pic
		 * vector.
		 */
		public void deleteData(final int index) {
			if (datas != null && datas.size() > index) {
				datas.remove(index);
				notifyDataSetChanged();
			}

		}

		@Override
		public PicMode getItem(final int position) {

			return (datas != null && position < datas.size()) ? datas.get(position) : null;
		}

		@Override
		public long getItemId(final int position) {
			// Every cell has id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.promotions_grideviewitem, null);
			}
			final PicMode picMode = getItem(position);
			final ImageView tempImageView = (ImageView) convertView.findViewById(R.id.image_view);
			final TextView tempTextView = (TextView) convertView.findViewById(R.id.image_title);
			if (picMode != null) {
				if (picMode.getBitmap() != null) {

					tempImageView.setImageBitmap(picMode.getBitmap());
					// The label is 1-based: position 0 shows as photo 1.
					tempTextView.setText("第" + (position + 1) + "张");
				} else if (picMode.getUri() != null) {
					final ContentResolver cr = getContentResolver();
					try {
						final Bitmap bitmap;
						final InputStream in = cr.openInputStream(picMode.getUri());
						try {
							bitmap = BitmapFactory.decodeStream(in);
						} finally {
							if (in != null) {
								try {
									in.close();
								} catch (final IOException closeException) {
									closeException.printStackTrace();
								}
							}
						}
						if (bitmap != null) {
							picMode.setBitmap(bitmap);
							tempImageView.setImageBitmap(picMode.getBitmap());
							tempTextView.setText("第" + (position + 1) + "张");
						} else {
							tempImageView.setImageResource(R.drawable.frequent_visit_item_default_normal);
							tempTextView.setText("添加照片");
						}
					} catch (final FileNotFoundException e) {

						tempImageView.setImageResource(R.drawable.frequent_visit_item_default_normal);
						tempTextView.setText("添加照片");
					}
				} else {
					tempImageView.setImageResource(R.drawable.frequent_visit_item_default_normal);
					tempTextView.setText("添加照片");
				}
			} else {
				tempImageView.setImageResource(R.drawable.frequent_visit_item_default_normal);
				tempTextView.setText("添加照片");
			}
			return convertView;
		}

	}

	/**
	 * Creates the adapter and attaches it to the grid. A long press on a filled cell opens the
	 * delete menu. The listener returns true for every cell, so even long presses on empty cells
	 * are consumed.
	 */
	private void setPicMode(final View secondView) {

		final GridView gridView = (GridView) secondView.findViewById(R.id.grid_list);
		grideViewAdapter = new GrideViewAdapter();
		gridView.setAdapter(grideViewAdapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> adapter, final View view, final int position, final long id) {
				final PicMode tempPicMode = (PicMode) adapter.getAdapter().getItem(position);
				if (tempPicMode != null) {
					new AlertDialog.Builder(Android_activityActivity.this)
							.setTitle("功能选择")
							.setItems(phoneItems,

									new DialogInterface.OnClickListener() {
										public void onClick(final DialogInterface dialog, final int item) {
											((GrideViewAdapter) adapter.getAdapter()).deleteData(position);
										}
									})

							.show();
				}
				return true;
			}
		});

	}

	/**
	 * Runs on the worker thread started in onCreate. A null bean means the server has no record,
	 * so isExit is false and num_server is 0. Otherwise it stores the record's status and photo
	 * count. On a JSONException it posts a network-error toast and leaves all three fields
	 * unchanged.
	 */
	public void initFromServer() {

		try {
			final List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("mobilenum", Exercise_Url.PHONE_NUMBER + ""));
			parameters.add(new BasicNameValuePair("phase", Exercise_Url.phase + ""));
			final HttpPost httpPost = Command.getHttpPost(Exercise_Url.url, "activity.photo.print.list", parameters);

			final ContactInfoBean_Json contactJson = new ContactInfoBean_Json();
			final String message_Result = NetworkUtilities.doHttpPost(httpPost);

			final ContactInfoBean contactInfo = contactJson.getJsonObject(message_Result);
			if (contactInfo == null) {
				isExit = false;
				Exercise_Url.num_server = 0;
			} else {
				isExit = true;
				state = contactInfo.getStatus();
				Exercise_Url.num_server = contactInfo.getNum();

			}

		} catch (final JSONException e) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(Android_activityActivity.this, R.string.network_exception, Toast.LENGTH_LONG).show();
				}
			});
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityMgr.getInstance().popActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-registers with ActivityMgr each time the activity becomes visible. Resetting
		// activity_state means the next onStop unregisters it unless a picker or camera launch
		// sets the flag again.
		ActivityMgr.getInstance().addActivity(this);
		activity_state = -1;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Skips unregistering while a gallery picker or camera launched from here covers the
		// activity.
		if (activity_state != ACTIVITY_EXTERNAL) {
			ActivityMgr.getInstance().delActivity(this);
		}
	}

}
