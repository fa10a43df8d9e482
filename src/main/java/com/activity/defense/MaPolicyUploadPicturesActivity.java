/*
 * Keeps six numbered picture slots for one device in step with a remote store reached through
 * ContractUtil. Once PermissionHelper reports the permissions granted, all pictures are requested,
 * and the JSON replies in m_handler fill m_picPath and the six SquareImageViews from base64 fields
 * binData1 to binData6. A long press records a 1-based slot in m_s32SelectPage and opens a dialog
 * to take a photo, pick one from the gallery, or delete. The photo path found in onActivityResult
 * is uploaded for that slot, or the slot is deleted after confirmation, and a successful reply to
 * either request triggers a fresh fetch of every slot. A tap on a filled slot opens its file in
 * MaViewBigImageActivity.
 */
package com.activity.defense;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldeto.manage.NetManage;
import com.jalrino.R;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.util.ContractUtil;
import com.util.FileUtil;
import com.util.PermissionHelper;
import com.util.PermissionInterface;
import com.view.LoadingDialog;
import com.view.SquareImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页——设防——政策——上传图片 界面
 */
public class MaPolicyUploadPicturesActivity extends MaBaseActivity implements PermissionInterface, View.OnClickListener, View.OnLongClickListener {

	/**
	 * Both request codes go through the same path lookup and upload in onActivityResult, and only
	 * the gallery code reads a Uri from the returned Intent.
	 */
	private final int SELECT_PIC_BY_TACK_PHOTO = 1; // 拍照
	private final int SELECT_PIC_BY_PICK_PHOTO = 2; // 相册

	private LoadingDialog m_dialogWait; // 提示加载框

	private SquareImageView m_iv1; // 展示图片imageView
	private SquareImageView m_iv2; // 展示图片imageView
	private SquareImageView m_iv3; // 展示图片imageView
	private SquareImageView m_iv4; // 展示图片imageView
	private SquareImageView m_iv5; // 展示图片imageView
	private SquareImageView m_iv6; // 展示图片imageView

	/**
	 * For the camera this is a new MediaStore entry, inserted before launch so the camera writes
	 * into it; for the gallery it is replaced by the picked Uri. Either way onActivityResult
	 * queries it for the file path.
	 */
	private Uri m_photoUri;
	private AlertDialog m_dialogSelectPhoto;
	private PermissionHelper mPermissionHelper; // 申请权限帮助类
	private String m_strDevId; // 设备id
	/**
	 * Holds values 1 to 6 from onLongClick. It indexes m_picPath as value minus one and is sent
	 * unchanged with upload and delete requests, so it must be set before either dialog acts.
	 */
	private int m_s32SelectPage; // 要编辑的图片（选择到了第几页的图片）
	private ContractUtil m_contractUtil; // 通信工具类
	/**
	 * Index 0 to 5 matches binData1 to binData6. A null or empty entry means the slot is empty:
	 * the delete option stays hidden and a tap does nothing.
	 */
	private String m_picPath[]; // 当前界面图片显示的路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_policy_upload_pictures);
		setTitle(R.string.account_info_upload_pictures);
		setBackButton();

		// 获取传递的参数
		m_strDevId = getIntent().getStringExtra("IT_DEV_ID");

		m_iv1 = (SquareImageView) ViewUtil.setViewListener(MaPolicyUploadPicturesActivity.this, R.id.iv_1, MaPolicyUploadPicturesActivity.this);
		m_iv2 = (SquareImageView) ViewUtil.setViewListener(MaPolicyUploadPicturesActivity.this, R.id.iv_2, MaPolicyUploadPicturesActivity.this);
		m_iv3 = (SquareImageView) ViewUtil.setViewListener(MaPolicyUploadPicturesActivity.this, R.id.iv_3, MaPolicyUploadPicturesActivity.this);
		m_iv4 = (SquareImageView) ViewUtil.setViewListener(MaPolicyUploadPicturesActivity.this, R.id.iv_4, MaPolicyUploadPicturesActivity.this);
		m_iv5 = (SquareImageView) ViewUtil.setViewListener(MaPolicyUploadPicturesActivity.this, R.id.iv_5, MaPolicyUploadPicturesActivity.this);
		m_iv6 = (SquareImageView) ViewUtil.setViewListener(MaPolicyUploadPicturesActivity.this, R.id.iv_6, MaPolicyUploadPicturesActivity.this);

		m_iv1.setOnLongClickListener(this);
		m_iv2.setOnLongClickListener(this);
		m_iv3.setOnLongClickListener(this);
		m_iv4.setOnLongClickListener(this);
		m_iv5.setOnLongClickListener(this);
		m_iv6.setOnLongClickListener(this);

		// Must exist before any click or handler reply, since both index it directly without a
		// null check.
		m_picPath = new String[6];

		m_contractUtil = ContractUtil.getSingleton();

		m_dialogWait = new LoadingDialog(this);

		mPermissionHelper = new PermissionHelper(this, this);
		// Nothing loads here; the first fetch runs only in requestPermissionsSuccess, and a
		// refusal closes the screen.
		mPermissionHelper.requestPermissions();
	}

	@Override
	public void onClick(View v) {
		/**
		 * 当前界面有6张iv用来显示图片，当点击iv时，需要显示大图的点击界面，进行大图显示
		 */
		final int index;
		// Maps the view id to a 0-based index, for example iv_3 gives 2. Unknown ids give -1 and
		// are ignored.
		switch (v.getId()) {
			case R.id.iv_1:
				index = 0;
				break;
			case R.id.iv_2:
				index = 1;
				break;
			case R.id.iv_3:
				index = 2;
				break;
			case R.id.iv_4:
				index = 3;
				break;
			case R.id.iv_5:
				index = 4;
				break;
			case R.id.iv_6:
				index = 5;
				break;
			default:
				index = -1;
				break;
		}

		// 图片显示大图
		if (index != -1 && !TextUtils.isEmpty(m_picPath[index])) {
			Intent intent = new Intent(MaPolicyUploadPicturesActivity.this, MaViewBigImageActivity.class);
			intent.putExtra("IT_DATA_KEY", m_picPath[index]);
			startActivity(intent);
		}
	}

	/**
	 * 用户根据选择的按钮确定是对那张图片进行编辑或删除
	 * 拍照完成的图片或者从图库选择的图片完成后，事件可以被获取，根据选择的图片也可以得到使用文件
	 * @param select_page 根据选择的picture编辑的
	 */
	private void showSelectPictures(int select_page){
		// Stored before the dialog is built because the camera, gallery and delete paths all read
		// it later, after other callbacks have run.
		m_s32SelectPage = select_page;
		AlertDialog.Builder builder = new AlertDialog.Builder(MaPolicyUploadPicturesActivity.this);
		View view_dialog = View.inflate(MaPolicyUploadPicturesActivity.this, R.layout.dialog_select_pictures, null);

		TextView tv_delete = (TextView) ViewUtil.setViewListener(view_dialog, R.id.tv_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialogSelectPhoto.dismiss();
				// 待确认用户删除，执行图片删除，刷新
				showSureDeletePictures();
			}
		});

		// 拍照
		TextView view1 = (TextView) ViewUtil.setViewListener(view_dialog, R.id.tv_tack_photo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialogSelectPhoto.dismiss();
				// The empty ContentValues insert gives the camera a target Uri, and the same field
				// later resolves the saved file's path.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				ContentValues values = new ContentValues();
				m_photoUri = MaPolicyUploadPicturesActivity.this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, m_photoUri);
				startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
			}
		});

		// 手机相册里选择
		TextView view2 = (TextView) ViewUtil.setViewListener(view_dialog, R.id.tv_pick_photo, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialogSelectPhoto.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
			}
		});

		ViewUtil.setViewListener(view_dialog, R.id.tv_cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialogSelectPhoto.dismiss();
			}
		});

		// The delete entry appears only for a filled slot; for example, page 4 checks
		// m_picPath[3].
		if (!TextUtils.isEmpty(m_picPath[m_s32SelectPage-1])){
			tv_delete.setVisibility(View.VISIBLE);
		}

		m_dialogSelectPhoto = builder.create();
		m_dialogSelectPhoto.setView(view_dialog, 0, 0, 0, 0);
		m_dialogSelectPhoto.show();
	}

	/**
	 * 要想弹出确定删除的界面只有在对应的pager不为空的时候才会弹出
	 * 提示用户是否删除
	 * 如果确认删除，执行删除
	 */
	private void showSureDeletePictures(){
		// Deletion is confirmed separately, and a touch outside cannot dismiss this dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage("确定删除该图片？");
		builder.setPositiveButton(R.string.all_sure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// 执行删除
				m_contractUtil.reqDeleteUserContractReq(m_handler, m_strDevId, m_s32SelectPage);
				// 弹出请求进度框
				m_dialogWait.show();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 拍照  从图库选择图片 完成
	 * @param requestCode 1 SELECT_PIC_BY_TACK_PHOTO 拍照  2 SELECT_PIC_BY_PICK_PHOTO 图库选取
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 重新注册handler
		NetManage.getSingleton().registerHandler(m_handler);
		// -1 is Activity.RESULT_OK. Cancelled results skip every step and go straight to super.
		if (resultCode == -1) {
			String photoPath = "";

			// Only the gallery result carries the chosen Uri in data; the camera result relies on
			// the m_photoUri set before launch.
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {

				if(data == null){
					Toast.makeText(this, "选择图片文件出错", 1).show();
					return;
				}

				m_photoUri = data.getData();
				if (m_photoUri == null) {
					Toast.makeText(this, "选择图片文件出错", 1).show();
					return;
				}
			}

			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// Reads the DATA column for the Uri to get a file-system path. If the cursor is null,
			// photoPath stays "" and ends in the error toast below.
			Cursor cursor = managedQuery(m_photoUri, filePathColumn, null, null, null);
			if (cursor != null) {

				int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				cursor.moveToFirst();

				photoPath = cursor.getString(columnIndex);
				if (Build.VERSION.SDK_INT < 14) {
					cursor.close();
				}
			}

			// Only paths ending ".jpg" or ".JPG" are uploaded. For example, "a.png" or "a.jpeg"
			// shows the toast and sends nothing.
			if (photoPath != null && (photoPath.endsWith(".jpg") || photoPath.endsWith(".JPG") )) {
				// 上传图片
				m_contractUtil.reqUpdateUserContractReq(m_handler, m_strDevId, m_s32SelectPage, photoPath);
				// 弹出请求进度框
				m_dialogWait.show();
			} else {
				Toast.makeText(this, "选择图片文件不正确", 1).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// PermissionHelper gets the result first; super runs only when the helper returns false.
		if (!mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public int getPermissionsRequestCode() {
		return 10000;
	}

	@Override
	public String[] getPermissions() {
		// Storage for reading picked files and writing decoded images, and the camera for capture;
		// a refusal of these ends the screen through requestPermissionsFail.
		return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA};
	}

	@Override
	public void requestPermissionsSuccess() {
		// 获取图片并弹出进度对话框
		m_contractUtil.reqGetUserContractImgBinReq(m_handler, m_strDevId);
		// The wait dialog stays up until m_handler receives any reply, since the handler dismisses
		// it first thing.
		m_dialogWait.show();
	}

	@Override
	public void requestPermissionsFail() {
		finish();
	}

	@Override
	public void onDestroy() {
		if (m_dialogWait.isShowing())
			m_dialogWait.dismiss();

		super.onDestroy();
	}

	/**
	 * The slot number passed on is 1-based, unlike the 0-based index in onClick; for example, iv_1
	 * gives 1.
	 */
	@Override
	public boolean onLongClick(View v) {
		/**
		 * 当前界面有6张iv用来显示图片，当长按1-6号iv后，弹出对话框进行图片的编辑删除
		 */
		switch (v.getId()) {
			case R.id.iv_1:
				showSelectPictures(1);
				break;
			case R.id.iv_2:
				showSelectPictures(2);
				break;
			case R.id.iv_3:
				showSelectPictures(3);
				break;
			case R.id.iv_4:
				showSelectPictures(4);
				break;
			case R.id.iv_5:
				showSelectPictures(5);
				break;
			case R.id.iv_6:
				showSelectPictures(6);
				break;
			default:
				break;
		}
		// Returning false leaves the long press unconsumed, so on release the click listener can
		// also run and open the full-size view of a filled slot.
		return false;
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Dismissed for every message, including ones that are ignored afterwards.
			m_dialogWait.dismiss();
			String str = (String) msg.obj;
			// 只处理收到的数据消息，且数据不能为空
			if (msg.what == 4661 && !TextUtils.isEmpty(str)) {
				JSONObject demo = null;
				try {
					demo = new JSONObject(str);
				} catch (JSONException e1) {
					e1.printStackTrace();
					return false;
				}
				try {
					String strOpt = demo.getString("opt");

					if ("GetUserContractImgBinReq".equals(strOpt)){
						// 获取所有图片成功
						JSONObject jSubObject2 = demo.getJSONObject("response");
						if (jSubObject2.getInt("ret") == 0) {
							SquareImageView tempIv;
							// Each slot is first reset to the default drawable with its path
							// cleared, so a slot missing from the reply ends up blank.
							for(int page=0; page<6; page++){
								switch (page) {
									case 0:
										tempIv = m_iv1;
										break;
									case 1:
										tempIv = m_iv2;
										break;
									case 2:
										tempIv = m_iv3;
										break;
									case 3:
										tempIv = m_iv4;
										break;
									case 4:
										tempIv = m_iv5;
										break;
									case 5:
										tempIv = m_iv6;
										break;
									default:
										tempIv = null;
										break;
								}

								if (tempIv != null){
									// 当前iv先设置为默认图片
									tempIv.setImageResource(R.drawable.image_default);
								}
								m_picPath[page] = null;

								// Keys are 1-based: page 0 reads binData1, page 5 reads binData6.
								if (!jSubObject2.isNull("binData"+(page+1))){
									String picBinData = jSubObject2.getString("binData"+(page+1));

									// Splitting "data:image/jpg;base64,<payload>" on the prefix
									// gives "" and "<payload>"; empty pieces are skipped, and a
									// string with no prefix is decoded whole.
									String str2[] = picBinData.split("data:image\\/jpg;base64,");
									// 逐段解码分割后的数据
									for(int i=0;i<str2.length;i++){
										picBinData = str2[i].trim();
										if (!TextUtils.isEmpty(picBinData)) {
											// Base64解码
											byte[] decode = Base64.decode(picBinData, Base64.DEFAULT);

											// Each non-empty segment overwrites the slot's path
											// and picture, so when there are several segments the
											// last one wins.
											m_picPath[page] = FileUtil.createFileWithByte("binData"+(page+1), decode);
											// 将decode中的数据全部转化出来
											Bitmap bmpDefaultPic = BitmapFactory.decodeByteArray(decode, 0, decode.length);
											switch (page) {
												case 0:
													tempIv = m_iv1;
													break;
												case 1:
													tempIv = m_iv2;
													break;
												case 2:
													tempIv = m_iv3;
													break;
												case 3:
													tempIv = m_iv4;
													break;
												case 4:
													tempIv = m_iv5;
													break;
												case 5:
													tempIv = m_iv6;
													break;
												default:
													tempIv = null;
													break;
											}
											// decodeByteArray returns null for bytes that are not
											// an image; the default drawable then stays, though
											// m_picPath already points at the written file.
											if (tempIv != null && bmpDefaultPic != null){
												tempIv.setImageBitmap(bmpDefaultPic);
											}
										}
									}

								}
							}
						}
					}else if ("UpdateUserContractReq".equals(strOpt) || "DeleteUserContractReq".equals(strOpt)){
						// Upload and delete replies are handled alike, since both change a single
						// slot on the server.
						JSONObject jSubObject2 = demo.getJSONObject("response");

						if (jSubObject2.getInt("ret") == 0) {
							//请求发送成功，更新数据
							m_contractUtil.reqGetUserContractImgBinReq(m_handler, m_strDevId);
							ToastUtil.showTips(R.string.all_ctrl_success);
						}else{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					}
				}catch (Exception e){
					e.printStackTrace();
					// 处理出错时仍按response结果执行数据更新

					JSONObject jSubObject3 = null;
					// demo is non-null here because a parse failure already returned. Any error
					// after parsing falls back to the response's ret code, except that an image-list
					// reply is not requested again.
					try {
						jSubObject3 = demo.getJSONObject("response");
						// An image-list reply is never re-requested here, so this path cannot
						// start a fetch loop.
						if (jSubObject3.getInt("ret") == 0 && !"GetUserContractImgBinReq".equals(demo.optString("opt"))) {
							m_contractUtil.reqGetUserContractImgBinReq(m_handler, m_strDevId);
							ToastUtil.showTips(R.string.all_ctrl_success);
						}else{
							ToastUtil.showTips(R.string.all_ctrl_fail);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
			return false;
		}
	});

}
