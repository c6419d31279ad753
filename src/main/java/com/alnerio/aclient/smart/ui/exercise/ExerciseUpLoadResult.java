/*
 * Shows the outcome of uploading queued pictures over FTP and lets the user retry failed ones.
 * onCreate starts a background thread when the shared DataFactory queue has items. That thread
 * moves each item into successedData or failData, then reports the new total to the server. It
 * signals the result to a main-thread handler, which closes the progress dialog and draws both
 * lists. Failed rows are clickable for a single re-upload. State is shared through the DataFactory
 * vectors and the static Exercise_Url counters, and isBreak lets the dialog's cancel button or
 * onDestroy stop the batch between files.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfoResult;
import com.alnerio.aclient.smart.exercise.json.ActivityInfoResultJson;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.ui.exercise.Android_activityActivity.PicMode;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ExerciseUpLoadResult extends MActivity {
	
	/**
	 * These state codes tell setloadResult which panel title to use and whether rows get the retry
	 * label and click handler.
	 */
	private static final int UP_LOAD_SUCCESSED = 10;
	private static final int UP_LOAD_FAIL = 11;

	/**
	 * Checked only between files in the batch loop, so a cancel lets the current file finish
	 * before the loop stops.
	 */
	private boolean isBreak = false;
	private TextView title_text;
	public ProgressDialog upProgressDialog;
	public android.os.Handler handler;
	private ContinueFTP myFtp;

	private String path;
	private String name;
	private String time;
	private boolean isUpDataFileSuccessed = false; // 是否上传文件成功
	private LayoutInflater mInflater;
	private Intent intent;
	/**
	 * Both vectors come from the DataFactory singleton: background threads add to them while the
	 * UI thread reads them, and Vector synchronizes each single call.
	 */
	private Vector<PicMode> successedData = DataFactory.getInstance()
			.getSuccessedData();
	private Vector<PicMode> failData = DataFactory.getInstance().getFailData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.promotions_activity_upload_result);
		intent = getIntent();
		mInflater = LayoutInflater.from(this);

		title_text = (TextView) findViewById(R.id.title_name);
		// Title counts the server total plus local successes against the cap, e.g. num_server 5, 3
		// successes and MaxNum 20 show "8 / 20".
		title_text.setText(Exercise_Url.num_server+successedData.size()+" / "+Exercise_Url.MaxNum+"图片");
		Button back_view = (Button) findViewById(R.id.btnQuit);
		back_view.setText("返回");
		back_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Android_activityActivity.Back_STATE, intent);
				finish();
			}
		});
		Button share_view = (Button) findViewById(R.id.share);
		share_view.setVisibility(View.VISIBLE);
		share_view.setText("上传");
		share_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(successedData!=null){
					new AlertDialog.Builder(ExerciseUpLoadResult.this)
					.setMessage("你还可以继续上传"+(Exercise_Url.MaxNum-(Exercise_Url.num_server+successedData.size()))+"张照片")
					.setTitle("提示:")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Returns UP_STATE with the original intent to the calling activity,
							// then closes this screen.
							setResult(Android_activityActivity.UP_STATE, intent);
							dialog.dismiss();
							finish();
						}
					}).show();
				}
			}
		});
		// Created in onCreate on the main thread, so handleMessage and every posted Runnable run
		// on the UI thread. It must exist before startUpload, which sends to it. Codes: 0 means
		// uploaded and count updated, 1 means uploaded but all three count updates failed, -1
		// means no connection, -2 means the thread was interrupted.
		handler = new android.os.Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is always created before startUpload, the only sender of these
				// messages, so it is non-null here.
				upProgressDialog.dismiss();
				switch (msg.what) {
				case -1: // 上传失败
					Toast.makeText(ExerciseUpLoadResult.this, "上传失败", Toast.LENGTH_LONG)
							.show();
					setUploadResult(successedData, failData);
					break;
				case -2: // 上传被中断，剩余数据计入失败列表
					// Moves whatever is still queued into failData, keeping queue order.
					while (DataFactory.getInstance().getData().size() > 0) {
						failData.add(DataFactory.getInstance().getData().remove(0));
					}
					Toast.makeText(ExerciseUpLoadResult.this, "上传失败", Toast.LENGTH_LONG)
							.show();
					setUploadResult(successedData, failData);
					break;
				case 0: // 上传成功
					title_text.setText(Exercise_Url.num_server+successedData.size()+" / "+Exercise_Url.MaxNum+"图片");
					setUploadResult(successedData, failData);
					Toast.makeText(ExerciseUpLoadResult.this, "上传成功", Toast.LENGTH_LONG)
							.show();
					break;
				// This case does not redraw the lists; only the toast is shown.
				case 1: // 图片已上传，但服务器计数更新失败
					Toast.makeText(ExerciseUpLoadResult.this, "您的照片已经成功上传至无线城市图片服务器，目前由于网络原因，您的图片张数可能会出错误。如有错误请及时联系我们的服务人员。", Toast.LENGTH_LONG)
							.show();
					break;
				}
			}
		};
		// With an empty or null queue, no upload starts and the screen shows only the title and
		// buttons.
		if (DataFactory.getInstance().getData() != null
				&& DataFactory.getInstance().getData().size() > 0) {
			if (upProgressDialog == null) {
				upProgressDialog = getProgressDialog();
			}
			upProgressDialog.show();
			startUpload();
		}
	}
	
	public void startUpload(){
		new Thread() {
			public void run() {
				try {
					sleep(100);
					boolean isUpOk = upLoadFile(DataFactory.getInstance()
							.getData());
					if (isUpOk) {
						int updataCount;
						// Up to three attempts with no pause between them. updataCount stays below
						// 3 only when an attempt returned true.
						for(updataCount = 0;updataCount<3;updataCount++){
							// Sends the absolute total, not an increment, so repeated attempts
							// report the same number.
							if(updateData(Exercise_Url.phase,Exercise_Url.num_server+successedData.size())){
								break;
							}
						}
						if(updataCount < 3){
							handler.sendEmptyMessage(0);
						}else{
							handler.sendEmptyMessage(1);
						}
						
					} else {
						handler.sendEmptyMessage(-1);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-2);
				}
			}
		}.start();

	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Registers with ActivityMgr on every start, not only on the first.
		ActivityMgr.getInstance().pushActivity(this);
	}

	/**
	 * Connects once and uploads from the head of the queue until it is empty, the quota is
	 * reached or the upload is cancelled; whatever remains then goes to failData. Returns true
	 * whenever the connection succeeded, even if single files failed. After an IOException the
	 * client is dropped so the next call reconnects.
	 */
	private boolean upLoadFile(Vector<PicMode> datas) {
		if (datas != null && datas.size() > 0) {
			if (myFtp == null) {
				myFtp = new ContinueFTP();
				myFtp.setAndroid_activityActivity(this);
			}
			try {
				boolean isConnect_Ok = false;
				if (myFtp.connect(Exercise_Url.FTP_URL, Exercise_Url.PORT, Exercise_Url.USER,Exercise_Url.PASSWOED)) {
					String root_path = getCreatePageName();
					myFtp.CreateDirecroty(root_path, myFtp.ftpClient);
					isConnect_Ok = true;
					// Stops on cancel, on an empty queue, or once num_server plus successes
					// reaches MaxNum.
					while (!isBreak && datas.size() > 0&&(Exercise_Url.num_server+successedData.size())<Exercise_Url.MaxNum) {
						// Passing true makes a failed item land in failData here, since it then
						// leaves the queue.
						upLoadFile(datas.get(0), true);
						// Items without a Uri return false without being added to either list, and
						// this removal drops them from the queue.
						datas.remove(0);
					}
					myFtp.disconnect();
				}
				// 把上传失败的数据添加到list
				while (datas.size() > 0) {
					failData.add(datas.remove(0));
				}
				// True only when the connection succeeded; single-file failures do not change it.
				return isConnect_Ok;
			} catch (IOException e) {
				try {
					myFtp.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Dropping the client makes the next call build a new ContinueFTP.
				myFtp = null;
				while (datas.size() > 0) {
					failData.add(datas.remove(0));
				}
			}
		}
		// Reached for a null or empty queue and after an IOException.
		return false;
	}

	/**
	 * The item is already in failData, so passing false keeps it from being added twice. The
	 * finally block disconnects even when connect returned false or the upload threw.
	 */
	private boolean upLoadSingleFile(PicMode data_item) throws IOException { // 上传单个文件
		boolean result = false;
		if (myFtp == null) {
			myFtp = new ContinueFTP();
			myFtp.setAndroid_activityActivity(this);
		}
		try {
			if (myFtp.connect(Exercise_Url.FTP_URL, Exercise_Url.PORT, Exercise_Url.USER,Exercise_Url.PASSWOED)) {
				String root_path = getCreatePageName();
				myFtp.CreateDirecroty(root_path, myFtp.ftpClient);
				result = upLoadFile(data_item, false);
			}
		} finally {
			myFtp.disconnect();
		}
		return result;
	}

	/**
	 * Shared between calls, so upLoadFile copies it and the other fields into finals before
	 * posting to the UI thread, where a later item could have changed them.
	 */
	private int indx = 0;

	private boolean upLoadFile(final PicMode data_item, boolean isUpAllDatas)
			throws IOException {
		boolean result = true;
		if (data_item.getUri() != null) {
			// A stored file path takes precedence; otherwise the Uri is resolved through
			// MediaStore.
			if (data_item.getFile_path() != null) {
				path = data_item.getFile_path();
			} else {
				path = getAbsoluteImagePath(data_item.getUri());
			}
			// For "/sdcard/DCIM/a.jpg" this gives name "a.jpg", and substring(0, indx) gives
			// "/sdcard/DCIM" for the dialog message.
			indx = path.lastIndexOf("/");
			name = path.substring(indx + 1, path.length());
			// The timestamp becomes both the item's shown time and the base of the remote file
			// name.
			time = getFileName();
			final String curPath = path;
			final int curIndx = indx;
			final String curName = name;
			final String curTime = time;
			// The item's name and time are set inside this UI-thread Runnable, so they may not be
			// set yet when the upload below starts.
			handler.post(new Runnable() {

				@Override
				public void run() {
					upProgressDialog.setMax(data_item.getSize());
					data_item.setName(curName);
					data_item.setTime(curTime);
					upProgressDialog.setProgress(0);
					upProgressDialog.setMessage("路径:"
							+ curPath.substring(0, curIndx) + "\n文件：" + curName+ "\n大小:"+data_item.getSize()+"KB");
				}
			});
			// The remote name is the timestamp plus the local extension, e.g. "IMG_1.jpg" becomes
			// "<timestamp>.jpg". A name without "." gets no extension.
			int dot = curName.lastIndexOf(".");
			UploadStatus tempUploadStatus = myFtp.upload(curPath, curTime
					+ (dot >= 0 ? curName.substring(dot) : ""));
			// Only Upload_New_File_Success counts; every other status is treated as a failure.
			if (tempUploadStatus == UploadStatus.Upload_New_File_Success) {
				data_item.setUpLoadSuccessed(true);
				successedData.add(data_item);
			} else {
				if(isUpAllDatas){
					failData.add(data_item);
				}
				data_item.setUpLoadSuccessed(false);
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Reads the DATA column of the first row returned for the Uri.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, // Which columns to return
				null, // WHERE clause; which rows to return (all rows)
				null, // WHERE clause selection arguments (none)
				null); // Order-by clause (ascending by name)
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * One remote folder per phone number, ending in "/" so file names append directly.
	 */
	private String getCreatePageName() {
		// 文件夹命名规则
		return Exercise_Url.PHONE_NUMBER + "/";
	}

	public ProgressDialog getProgressDialog() { // 获取上传文件进度条
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle("正在上传...");
		dialog.setMessage("上传");
		dialog.setProgress(0);
		dialog.setSecondaryProgress(10);
		dialog.setIndeterminate(false);
		dialog.setCancelable(true);
		// Cancelling only sets the flag and closes the dialog; the worker thread finishes its
		// current file first.
		dialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isBreak = true;
				dialog.cancel();
			}
		});
		return dialog;
	}

	/**
	 * Redraws both panels from the current vectors, hiding a panel whose list is empty.
	 */
	private void setUploadResult(Vector<PicMode> successDatas,
			Vector<PicMode> failDatas) {
		LinearLayout upload_panel = (LinearLayout) findViewById(R.id.list_panel);
		LinearLayout upload_successed_panel = (LinearLayout) upload_panel
				.findViewById(R.id.list_panel_successed);
		if (successDatas != null && successDatas.size() > 0) {
			upload_successed_panel.setVisibility(View.VISIBLE);

			setloadResult(upload_successed_panel, successDatas,
					UP_LOAD_SUCCESSED);
		} else {
			upload_successed_panel.setVisibility(View.GONE);
		}

		LinearLayout upload_fail_panel = (LinearLayout) upload_panel
				.findViewById(R.id.list_panel_fail);
		if (failDatas != null && failDatas.size() > 0) {
			upload_fail_panel.setVisibility(View.VISIBLE);
			setloadResult(upload_fail_panel, failDatas, UP_LOAD_FAIL);
		} else {
			upload_fail_panel.setVisibility(View.GONE);
		}
	}

	private void setloadResult(LinearLayout upload_panel,
			Vector<PicMode> datas, int state) {
		// Clearing first stops repeated redraws from duplicating rows.
		upload_panel.removeAllViews();
		View title_panel = mInflater.inflate(R.layout.list_fail_title, null);
		// Both state constants are positive, so the title row is always added for them.
		if (state > -1) {
			if (state == UP_LOAD_SUCCESSED) {
				((TextView) title_panel.findViewById(R.id.title_text))
						.setText("已上传图片");
			} else {
				((TextView) title_panel.findViewById(R.id.title_text))
						.setText("上传失败图片");
			}
			upload_panel.addView(title_panel);
		}
		if (datas != null) {
			for (int i = 0, data_size = datas.size(); i < data_size; i++) {
				View item_view = mInflater.inflate(
						R.layout.promotions_text_item, null);
				final PicMode tempPicMode = datas.get(i);
				if (tempPicMode != null) {
					if (tempPicMode.getBitmap() != null) {
						((ImageView) item_view.findViewById(R.id.image_icon))
								.setImageBitmap(tempPicMode.getBitmap());
					}
					if (tempPicMode.getName() != null) {
						((TextView) item_view.findViewById(R.id.name))
								.setText("名字："+tempPicMode.getName());
					}
					// A size of 0 leaves the layout's size text unchanged.
					if (tempPicMode.getSize() != 0) {
						((TextView) item_view.findViewById(R.id.size))
								.setText("大小："+tempPicMode.getSize() + "KB");
					}
					if (tempPicMode.getTime() != null) {
						((TextView) item_view.findViewById(R.id.time))
								.setText("时间："+tempPicMode.getTime());
					}
					final TextView re_updata = (TextView) item_view
							.findViewById(R.id.re_updata);
					if (state == UP_LOAD_SUCCESSED) {
						re_updata.setVisibility(View.GONE);
					} else {
						re_updata.setVisibility(View.VISIBLE);
						item_view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// isOclick blocks a second tap while a retry runs; every outcome
								// resets it on the UI thread.
								if (isOclick) {
									isOclick = false;
									// The quota is checked before any thread starts; at the cap,
									// only a toast is shown.
									if((Exercise_Url.num_server+successedData.size())<Exercise_Url.MaxNum){
										if (upProgressDialog == null) {
											upProgressDialog = getProgressDialog();
										}
										upProgressDialog.show();
										new Thread() {
											@Override
											public void run() {
												try {
													sleep(100);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												try {
													if (tempPicMode.getUri() != null) {
														if (upLoadSingleFile(tempPicMode)) {
															// On success the item leaves failData, but the row
															// stays in the fail panel; only its label changes
															// and the row is disabled.
															failData.remove(tempPicMode);
															int updataCount;
															// Up to three count updates, 50 ms apart; the title
															// below refreshes whether or not any of them
															// succeeded.
															for(updataCount = 0;updataCount<3;updataCount++){
																if(updateData(Exercise_Url.phase,Exercise_Url.num_server+successedData.size())){
																	break;
																}else{
																	try {
																		sleep(50);
																	} catch (InterruptedException e) {
																		e.printStackTrace();
																	}
																}
															}
															handler.post(new Runnable() {
																@Override
																public void run() {
																	v.setEnabled(false);
																	title_text.setText(Exercise_Url.num_server+successedData.size()+" / "+Exercise_Url.MaxNum+"图片");
																	upProgressDialog.dismiss();
																	isOclick = true;
																	re_updata.setText("成功");
																}
															});
														} else {
															handler.post(new Runnable(){
																@Override
																public void run() {
																	upProgressDialog.dismiss();
																	isOclick = true;
																	re_updata.setText("重新上传");
																}
															});
														}
													}else{
														handler.post(new Runnable(){
															@Override
															public void run() {
																upProgressDialog.dismiss();
																isOclick = true;
																Toast.makeText(ExerciseUpLoadResult.this, "图片信息有误！",Toast.LENGTH_LONG).show();
															}
														});
														
													}
												} catch (IOException e) {
													e.printStackTrace();
													handler.post(new Runnable(){
														@Override
														public void run() {
															upProgressDialog.dismiss();
															isOclick = true;
															re_updata.setText("重新上传");
															Toast.makeText(ExerciseUpLoadResult.this, "上传失败", Toast.LENGTH_LONG).show();
														}
													});
												}
											}
										}.start();
									}else{
										Toast.makeText(ExerciseUpLoadResult.this, "你已经成功上传"+Exercise_Url.MaxNum+"张照片!",Toast.LENGTH_LONG).show();
										isOclick = true;
									}
								}
							}
						});
					}
				}
				upload_panel.addView(item_view);
			}
		}
	}
	
	private boolean isOclick = true;

	
	/**
	 * Pattern yyyy-MM-dd-HH-mm-ss. Two uploads within the same second get the same name.
	 */
	private String getFileName() {
		String dateTime = MessageFormat.format(
				"{0,date,yyyy-MM-dd-HH-mm-ss}",
				System.currentTimeMillis());
		return dateTime;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the batch loop once the current file finishes after the screen is gone.
		isBreak = true;
	}
	
	/**
	 * Posts mobilenum, phase and num to the "activity.photo.print.update" command. Returns true
	 * only when the parsed result's code is "0"; a parse error or null result gives false.
	 */
	public boolean updateData(int phase,int num) {
		boolean isupok = false;
		// 提交数据到服务
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilenum", Exercise_Url.PHONE_NUMBER+""));
		params.add(new BasicNameValuePair("phase", phase+""));
		params.add(new BasicNameValuePair("num", num+""));
		HttpPost httpPost = Command.getHttpPost(Exercise_Url.url, "activity.photo.print.update", params);
		String message_Result = NetworkUtilities.doHttpPost(httpPost);
		ActivityInfoResultJson tempActivityInfoResultJson = new ActivityInfoResultJson();
		try {
			ActivityInfoResult tempActivityInfoResult = tempActivityInfoResultJson
					.getJsonObject(message_Result);
			if (tempActivityInfoResult != null &&
					tempActivityInfoResult.getCode() != null &&
					tempActivityInfoResult.getCode().equals("0")){
				isupok = true;
			}
		} catch (JSONException e) {
			
		}
		return isupok; 
	}

}
