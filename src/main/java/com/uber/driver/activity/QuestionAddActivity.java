/*
 * Lets a signed-in user file a new problem report, or a follow-up to an earlier one, with up to
 * four photos, and stores it as a Problem object on the AVOS cloud. On start the activity fetches
 * the problem types through the queryAllProblemType cloud function and builds a two-level tree
 * from their parentId links. The user then picks a root type and one of its children through
 * SelectQuestionTypeFragment popups. Photos come back through onActivityResult, are compressed on
 * disk and appended to photoArrayList, which drives the grid and ends with an add-button
 * placeholder while there is room. Submitting first asks the isAllowSubmitProblem cloud function
 * for permission, and MyTask then uploads the photos and saves the Problem off the main thread.
 * For a follow-up, updateRootProblemStatus walks the replyId links up to the root problem and sets
 * its status before the activity finishes.
 */
package com.uber.driver.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.GetCallback;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.uber.driver.R;
import com.uber.driver.adapter.PhotoGridViewAdapter;
import com.uber.driver.fragment.ParsecProgressDialog;
import com.uber.driver.fragment.SelectPicPopupWindow;
import com.uber.driver.fragment.SelectQuestionTypeFragment;
import com.uber.driver.fragment.SelectQuestionTypeFragment.OnTypeSelect;
import com.uber.driver.model.LoginInfo;
import com.uber.driver.model.Photo;
import com.uber.driver.model.SuggestionType;
import com.uber.driver.model.UProblem;
import com.uber.driver.util.Constants;
import com.uber.driver.util.DateUtility;
import com.uber.driver.util.FileUtils;
import com.uber.driver.util.ImageUtils;
import com.uber.driver.util.LoginCacheUtil;
import com.uber.driver.util.MD5Util;
import com.uber.driver.util.TextUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds the form state across callbacks: the chosen types, the photo list and the problem being
 * replied to, which is null when a new question is written.
 */
public class QuestionAddActivity extends BaseActivity implements
		OnClickListener {
	
	public static final String TAG = "QuestionAddActivity";

	/**
	 * Compared with the resultCode in onActivityResult. It has the same value as RESULT_CANCELED,
	 * so a cancelled camera or gallery pick adds nothing.
	 */
	private final static int NONE = 0;
	/**
	 * Intent extra key under which callers put the serialized UProblem being replied to; with the
	 * extra present the form works in follow-up mode.
	 */
	public final static String INTENT_REPLY_ID = "reply_id";

	@ViewInject(R.id.account_edittext)
	private EditText account_edittext;

	@ViewInject(R.id.content_edittext)
	private EditText content_edittext;

	@ViewInject(R.id.first_level_linearlayout)
	private LinearLayout first_level_linearlayout;

	@ViewInject(R.id.first_textview)
	private TextView first_textview;

	@ViewInject(R.id.second_level_linearlayout)
	private LinearLayout second_level_linearlayout;

	@ViewInject(R.id.second_textview)
	private TextView second_textview;

	@ViewInject(R.id.submit_button)
	private Button submit_button;

	@ViewInject(R.id.photoGridView)
	private GridView photoGridView;

	@ViewInject(R.id.reply_linearlayout)
	private LinearLayout reply_linearlayout;

	ParsecProgressDialog dialog;

	private List<Photo> photoArrayList = new LinkedList<Photo>(); // 用来存放照片的信息，图片的实际路径，图片的大小信息
	/**
	 * Set as the tag of addPhotoView, the view that the trailing placeholder Photo carries in
	 * photoArrayList.
	 */
	private final static String ADD_PHOTO_TAG = "ADD_PHOTO_BUTTON";
	private PhotoGridViewAdapter photoGridViewAdapter = null;
	private View addPhotoView;

	/**
	 * Passed as the size argument to ImageUtils.compressImage for camera shots and gallery copies
	 * alike.
	 */
	final int PHOTO_COMPRESS_HEIGHT = 720;

	AVUser avuser;
	SuggestionType selectType1;
	SuggestionType selectType2;

	SelectQuestionTypeFragment type1;
	SelectQuestionTypeFragment type2;

	/**
	 * Target file for the camera shot. It is chosen before the picker opens, and saved and
	 * restored through the instance state, because the activity can be recreated while the camera
	 * app is in front.
	 */
	private Uri imageURI;

	private static final int PHOTO_BACK_RESULT = 3;

	/**
	 * Non-null only when the intent carried INTENT_REPLY_ID. It switches validation, the saved
	 * fields and the post-save step to follow-up mode.
	 */
	UProblem replyProblem;

	DbUtils db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_add);

		ViewUtils.inject(this);
		// Restores the pending camera target so that a result arriving after recreation still
		// finds its file.
		if (savedInstanceState != null) {
			imageURI = savedInstanceState.getParcelable("imageURI");
		}
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.replyProblem = (UProblem) bundle.getSerializable(INTENT_REPLY_ID);
		}

		db = DbUtils.create(this);
		dialog = new ParsecProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);

		first_level_linearlayout.setOnClickListener(this);
		second_level_linearlayout.setOnClickListener(this);
		submit_button.setOnClickListener(this);
		// Must be set before queryQuestions runs, because its callback clears and refills this
		// list.
		this.mSuggestions = new ArrayList<SuggestionType>();
		avuser = AVUser.getCurrentUser();

		// initView must run before any photo is added, because it creates addPhotoView and the
		// first placeholder entry that addPhotoToView expects at the end of the list.
		initView();

		// 初始化
		queryQuestions();

	}
	
	
    /**
     * Fetches every problem type and builds the tree. Only on a non-empty success is type1
     * created; otherwise it stays null and tapping the first level shows a network-error toast.
     */
    private void queryQuestions(){
    	dialog.show();
    	Map<String, String> parameters = new HashMap<String, String>();    	
		AVCloud.callFunctionInBackground("queryAllProblemType",parameters, new FunctionCallback<ArrayList<HashMap<String,String>>>() {
			 
            @Override
            public void done(ArrayList<HashMap<String, String>> object, AVException e) {
         	   dialog.dismiss();
                // The progress dialog is dismissed before the result is checked, so it also closes
                // on errors and on empty results.
                if( e == null && object != null && object.size() > 0)
                {                	
                	mSuggestions.clear();
                	List<SuggestionType> lists = new ArrayList<SuggestionType>();
        			for (int i = 0; i < object.size(); i++) {		
        				JSONObject jsonObject = new JSONObject(object.get(i));
        				SuggestionType suggestionType = SuggestionType.getInstanceFromJSON(jsonObject.toString());
        				lists.add(suggestionType);
        				// A type counts as a root when its parentId is empty or "0". Every type,
        				// root or not, also goes into lists for the child pass below.
        				if(suggestionType != null && (TextUtils.isEmpty(suggestionType.getParentId()) || suggestionType.getParentId().equals("0") ))
        				{
        					mSuggestions.add(suggestionType);     					        					
        				}	        				       
        			}
        			
                	// Attaches children by matching each type's parentId to a root's objectId. For
                	// example, a root with objectId a1 gains every type whose parentId is a1;
                	// types nested deeper than two levels attach to nothing.
                	for (SuggestionType type : mSuggestions) {						
						for (SuggestionType type2 : lists) {
							if(!TextUtils.isEmpty(type2.getParentId()) && type2.getParentId().equals(type.getObjectId()))
							{
								type.getChilds().add(type2);
							}
						}
					}                	
                	
                	// The first-level picker is built only from roots. Second-level pickers are
                	// built later from the chosen root's children.
                	if(mSuggestions != null  && mSuggestions.size() > 0  )
                	{
                		type1 = new SelectQuestionTypeFragment(QuestionAddActivity.this,mSuggestions);
            			type1.setSelectTypeCallback(typeSelect1);
                	}
                	Constants.log(TAG, "done");
                }
            }
        }); 	
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageURI", imageURI);
	}

	/**
	 * Request code 1 is the camera, which writes to imageURI. Codes 2 and PHOTO_BACK_RESULT return
	 * a gallery content URI in data.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != NONE) {
			if (resultCode == RESULT_OK) {
				// The camera file is compressed in place at the path chosen before capture, and
				// that same path is listed.
				if (requestCode == 1 && imageURI != null) {// 拍摄照片
					File file = new File(imageURI.getPath());
					ImageUtils.compressImage(imageURI.getPath(),
							PHOTO_COMPRESS_HEIGHT);// 压缩照片
					this.addPhotoToView(file.getPath());
				} else if (requestCode == 1
						&& imageURI == null) {
					String img_path = imageURI.getPath();

					ImageUtils.compressImage(img_path,
							PHOTO_COMPRESS_HEIGHT);
					File file = new File(img_path);
					this.addPhotoToView(file.getAbsolutePath());
				}

				// Resolves the content URI to a file path through the MediaStore DATA column,
				// reading the first row of the cursor.
				if (requestCode == 2
						|| requestCode == PHOTO_BACK_RESULT) {

					Uri photo_uri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor actualimagecursor = managedQuery(photo_uri, proj,
							null, null, null);
					int actual_image_column_index = actualimagecursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					actualimagecursor.moveToFirst();
					String img_path = actualimagecursor
							.getString(actual_image_column_index);
					File file = new File(img_path);

					String fileName = file.getPath();
					fileName = MD5Util.getMD5(fileName.getBytes())
							+ ".jpg";

					// Gallery images are copied into FILE_STORE_BASE_PATH under the MD5 of their
					// path, because compression rewrites the file in place and delPhoto and
					// clearView delete listed files. The same source file always maps to the same
					// copy, so photoIsChoosed catches picking it twice.
					File objFile = new File(Constants.FILE_STORE_BASE_PATH
							+ fileName);

					FileUtils.copyFile(file, objFile);
					ImageUtils.compressImage(objFile.getPath(),
							PHOTO_COMPRESS_HEIGHT);

					this.addPhotoToView(objFile.getPath());
				}
			}
		}
	}

	private void initView() {
		// The reply layout is shown only for a new question and hidden in follow-up mode, where
		// verifyInput also skips the type and account checks.
		if (replyProblem == null) {
			reply_linearlayout.setVisibility(View.VISIBLE);
		} else {
			reply_linearlayout.setVisibility(View.GONE);
		}

		// Prefills the account from the cached current user; any failure here is logged and
		// ignored. initUberAccount below runs afterwards, so a non-empty account from LoginInfo
		// replaces this value.
		LoginCacheUtil loginCacheUtil = new LoginCacheUtil(this);
		try {
			String uberCard = loginCacheUtil.getCurrentUser().getUberAccount();
			if (!TextUtils.isEmpty(uberCard)) {
				account_edittext.setText(uberCard);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		addPhotoView = this.getLayoutInflater().inflate(
				R.layout.ic_add_image, null);

		addPhotoView.setTag(this.ADD_PHOTO_TAG);
		ImageView addPhotoButton = (ImageView) addPhotoView
				.findViewById(R.id.addPhotoButton);
		addPhotoButton.setFocusable(true);
		addPhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Names the camera file after the current second, so two taps within the same
				// second point at the same file.
				String fileName = DateUtility.getToday("yyyyMMddHHmmss")
						+ ".jpg";
				String fileFullPath = Constants.FILE_STORE_BASE_PATH + fileName;
				imageURI = Uri.fromFile(new File(fileFullPath));

				SelectPicPopupWindow menu = new SelectPicPopupWindow(
						QuestionAddActivity.this, imageURI);
				menu.show();
			}
		});

		// The list starts as just the placeholder, so a fresh grid shows only the add button.
		this.putAddPhotoBtn();
		photoGridViewAdapter = new PhotoGridViewAdapter(this, photoArrayList);
		photoGridView.setAdapter(photoGridViewAdapter);
		// Tapping an entry that has a photo path deletes that photo and its file. A tap on the
		// placeholder is handled by its own button listener instead.
		photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!TextUtils.isEmpty(photoArrayList.get(position).getPhotoPath())) {
					delPhoto(position);
				}
			}
		});

		this.initUberAccount();
	}

	private void initUberAccount() {

		// Looks up the stored LoginInfo by the cloud user's mobile number. It is the same record
		// that MyTask updates with the account on submit, so a later visit is prefilled.
		LoginCacheUtil    cache  = new LoginCacheUtil(getApplicationContext());
		LoginInfo loginInfo = cache.getLoginInfo(avuser.getMobilePhoneNumber());				
		if(loginInfo != null && !TextUtils.isEmpty(loginInfo.getUberAccount())  )
		{
			account_edittext.setText(loginInfo.getUberAccount());
		}						
	}

	// 在选择照片的列表后面，加入那个添加按钮
	public void putAddPhotoBtn() {
		Photo photo = new Photo();
		photo.setAddPhotoBtnView(addPhotoView);
		this.photoArrayList.add(photo);
	}

	// 将要显示的照片添加进Photo列表
	public void addPhotoToView(String photoPath) {

		// Refuses a path already in the list; with the MD5-named gallery copies this catches the
		// same gallery image picked twice.
		if (this.photoIsChoosed(photoPath)) {
			this.showMessage("这张照片已经选择了", this);
			return;
		}
		// Decodes the whole bitmap only to record its width and height on the Photo.
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
		int photoWidth = bitmap.getWidth();
		int photoHeight = bitmap.getHeight();

		// Drops the trailing placeholder, which the caller must have left at the end of the list,
		// so that the new photo is inserted before it.
		this.photoArrayList.remove(this.photoArrayList.size() - 1);

		Photo photo = new Photo();
		photo.setPhotoPath(photoPath);
		photo.setPhotoWidth(photoWidth);
		photo.setPhotoHeight(photoHeight);

		// The first real photo in the list is marked as the cover.
		if (this.photoArrayList.size() == 0) {
			photo.setCover(true);
		}
		this.photoArrayList.add(photo);

		// The placeholder is re-added only while fewer than four entries exist. Trace: with three
		// photos the list becomes [p1,p2,p3] (size 3), so the button returns; adding a fourth
		// gives four photos and no button.
		if (this.photoArrayList.size() < 4) {
			Photo addPhoto = new Photo();
			addPhoto.setAddPhotoBtnView(addPhotoView);
			this.photoArrayList.add(addPhoto);
		} else {
			closePhotoChooseLayer();
		}

		if (this.photoArrayList.size() > 4) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) photoGridView
					.getLayoutParams();
			layoutParams.height = this.getViewHeight(photoGridView) + 360;
			this.photoGridView.setLayoutParams(layoutParams);
		}
		this.photoGridViewAdapter = new PhotoGridViewAdapter(
				QuestionAddActivity.this, this.photoArrayList);
		this.photoGridView.setAdapter(this.photoGridViewAdapter);
	}

	// 判断照片是否存在
	private boolean photoIsChoosed(String photoPath) {

		// Linear scan by exact path string. Calling equals on the argument keeps entries whose
		// path is null from causing an error.
		boolean isChoosed = false;
		Iterator<Photo> iterator = photoArrayList.iterator();
		Photo photo;

		while (iterator.hasNext()) {
			photo = iterator.next();
			if (photoPath.equals(photo.getPhotoPath())) {
				isChoosed = true;
				break;
			}
		}
		return isChoosed;
	}

	// 本地删除图片
	private void delPhoto(int position) {

		// Deletes the file itself, not only the list entry: a camera shot or a gallery copy made
		// by onActivityResult.
		File file = new File(this.photoArrayList.get(position).getPhotoPath());
		if (file.exists()) {
			file.delete();
		}
		// The adapter is rebuilt rather than notified, so the grid is redrawn from the list as it
		// now is.
		this.photoArrayList.remove(position);
		photoGridViewAdapter = new PhotoGridViewAdapter(
				QuestionAddActivity.this, this.photoArrayList);
		this.photoGridView.setAdapter(this.photoGridViewAdapter);
	}

	// 照片数量达到上限时调用，目前不做处理
	private void closePhotoChooseLayer() {}

	// 客户端验证输入
	private boolean verifyInput() {
		// In follow-up mode only the content is checked, because the type and account come from
		// replyProblem in MyTask.
		boolean isVerified = false;
		if (replyProblem == null) {
			if (TextUtils.isEmpty(first_textview.getText().toString())) {
				this.showMessage("请选择问题分类", this);
				return isVerified;
			}
			// The trimmed checks reject text that is only whitespace, which the plain isEmpty
			// checks above accept.
			if (TextUtils.isEmpty(first_textview.getText().toString().trim())) {
				this.showMessage("请选择问题分类", this);
				return isVerified;
			}

			if (TextUtils.isEmpty(second_textview.getText().toString())) {
				this.showMessage("请选择问题分类", this);
				return isVerified;
			}
			if (TextUtils.isEmpty(second_textview.getText().toString().trim())) {
				this.showMessage("请选择问题分类", this);
				return isVerified;
			}

			// Guards against second-level text without a stored selection; typeSelect1 clears both
			// together when the first level changes.
			if (selectType2 == null) {
				this.showMessage("请选择问题分类", this);
				return isVerified;
			}

			if (TextUtils.isEmpty(account_edittext.getText().toString())) {
				this.showMessage("请输入uber帐号", this);
				return isVerified;
			}

			// The account must be non-empty and must pass TextUtility.isEmail.
			if (!TextUtility.isEmail(account_edittext.getText().toString())) {
				this.showMessage("请输入正确的uber帐号", this);
				return isVerified;
			}
		}
		// The content is required in both modes.
		if (TextUtils.isEmpty(content_edittext.getText().toString())) {
			this.showMessage("请输入您的问题", this);
			return isVerified;
		}
		isVerified = true;
		return isVerified;
	}

	// 清空view
	private void clearView() {
		// Deletes the files of every listed photo, then resets the list to the lone placeholder,
		// the same state that initView sets up.
		for (int i = 0; i < photoArrayList.size(); i++) {
			Photo photo = photoArrayList.get(i);
			if (!TextUtils.isEmpty(photo.getPhotoPath())) {
				File file = new File(photo.getPhotoPath());
				if (file.exists()) {
					file.delete();
				}
			}
		}

		photoArrayList.clear();
		Photo photo = new Photo();
		photo.setAddPhotoBtnView(addPhotoView);
		this.photoArrayList.add(photo);
		photoGridViewAdapter = new PhotoGridViewAdapter(
				QuestionAddActivity.this, this.photoArrayList);
		photoGridView.setAdapter(photoGridViewAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_level_linearlayout: {
			if(type1 != null)
			{
				type1.show();	
			}else
			{
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}						
			break;
		}
		case R.id.second_level_linearlayout: {
			// A second level can be picked only after a first level, since its choices are the
			// children of selectType1.
			if (selectType1 == null) {
				this.showMessage("请选择一级分类", this);
				break;
			}
			// A new picker is built on each tap, so it always lists the children of the current
			// first-level choice.
			SelectQuestionTypeFragment type2 = new SelectQuestionTypeFragment(this, selectType1.getChilds());
			type2.setSelectTypeCallback(typeSelect2);
			type2.show();
			break;
		}

		case R.id.submit_button: {

			// The dialog stays open through the permission check and is dismissed either on
			// rejection here or in MyTask.onPostExecute after the save.
			if (this.verifyInput()) {
				dialog.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("username", avuser.getMobilePhoneNumber());
				// Spaces become newlines only in the text sent to the permission check; MyTask
				// reads the field again and saves it unchanged.
				String content = content_edittext.getText().toString().trim().replace(" ", "\n");
				params.put("content", content);
				if (replyProblem == null) {
					params.put("isContinue", 0);
				}else
				{
					params.put("isContinue", 1);
				}
				// isContinue is 0 for a new question and 1 for a follow-up. A status of 0 in the
				// reply starts the upload; any other status shows the msg from the reply.
				AVCloud.callFunctionInBackground("isAllowSubmitProblem", params, new FunctionCallback<HashMap<String,Object>>() {													
					@Override
					public void done(HashMap<String,Object> obj,
							AVException e) {																																																				
						if (e == null) {
							if (obj != null) {
								int status = (Integer) obj.get("status");
								if (status == 0) {
									submitQuestion();
								} else {
									dialog.dismiss();
									Toast.makeText(QuestionAddActivity.this,(String)obj.get("msg"), Toast.LENGTH_SHORT).show();
								}
							} else {
								dialog.dismiss();
								Toast.makeText(QuestionAddActivity.this,"您不能回复该内容",Toast.LENGTH_SHORT).show();
							}

						} else {
							dialog.dismiss();
							Toast.makeText(QuestionAddActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
						}
					 }				
				    }					
		    );		         
		}
		break;
	}					
	default:
		break;
	}
	}

	List<SuggestionType> mSuggestions ;
	
	/**
	 * Picking a first level always clears the second-level selection and its text, even when the
	 * picked value is null, so a stale child never survives a parent change.
	 */
	OnTypeSelect typeSelect1 = new OnTypeSelect() {
		
		@Override
		public void onTypeSelect(SuggestionType selectType) {
			selectType2 = null;
			second_textview.setText("");
			if (selectType != null) {
				selectType1 = selectType;
				first_textview.setText(selectType1.getProblemTypeName());
			}
		}
	};
	
	
	/**
	 * Stores the child type whose objectId MyTask saves as problemObjectId for a new question.
	 */
	OnTypeSelect typeSelect2 = new OnTypeSelect() {
		
		@Override
		public void onTypeSelect(SuggestionType selectType) {			
			if (selectType != null) {
				selectType2 = selectType;
				second_textview.setText(selectType2.getProblemTypeName());
			}
		}
	};
	
	/**
	 * Runs the upload and save on an AsyncTask, because MyTask uses the blocking save calls of
	 * AVFile and AVObject.
	 */
	private void submitQuestion() {
		MyTask myTask = new MyTask();
		myTask.execute("");
	}

	// 更新根问题的status
	private void updateRootProblemStatus(String objectID) {
		// Loads a Problem by id and recurses through replyId until it reaches a problem with no
		// replyId, the root, which is the only one changed.
		AVQuery<AVObject> filesQuery = new AVQuery<AVObject>("Problem");
		filesQuery.getInBackground(objectID, new GetCallback<AVObject>() {
			@Override
			public void done(AVObject object, AVException e) {
				JSONObject jsonObject = object != null ? object.toJSONObject() : null;
				if (e == null && object != null && jsonObject != null) {
					String replyID = jsonObject.optString("replyId");
					if (!TextUtils.isEmpty(replyID)) {
						updateRootProblemStatus(replyID);
					} else {
						Date problemTime = (Date) object.get("operaterTime"); // 获取根问题的时间
						Date now = new Date();
						// The float divisor keeps fractions: 41,400,000 ms gives 11.5 hours, so
						// the root gets status 1, while 45,000,000 ms gives 12.5 hours and status
						// 0.
						long timeCha = now.getTime()	- problemTime.getTime();
						float hours = timeCha / (1000 * 60 * 60f);
						Constants.log(TAG,"hours:" + hours);
						if (hours <= 12.0f) {
							object.put("status", 1);
						} else {
							object.put("status", 0);
						}
						// The save runs in the background and its result is not awaited, so the
						// activity finishes at once.
						object.saveInBackground();
						showMessage("保存成功", QuestionAddActivity.this);
						closeInputKeyboard(getCurrentFocus());
						finish();
					}
				} else {
					// A failed lookup still reports success and closes the form, because the
					// follow-up itself was already saved by MyTask.
					if (object != null) {
						object.saveInBackground();
					}
					showMessage("保存成功", QuestionAddActivity.this);
					closeInputKeyboard(getCurrentFocus());
					finish();
					if (e != null) {
						Constants.log(TAG, e.getMessage());
					}
				}
			}
		});
	}
	
	/**
	 * Uploads the photos, then builds and saves the Problem. Any save error is kept in avException
	 * for onPostExecute, which runs on the main thread.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		/**
		 * Holds only the failure of the final Problem save; photo upload errors are logged and
		 * dropped.
		 */
		AVException avException;

		@Override
		protected void onPreExecute() {
			Constants.log(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... params) {
			List<String> files_urls = new ArrayList<String>();
			// The placeholder is skipped by its empty path. Each upload blocks, and a photo that
			// fails is left out, so fileObjectIds may hold fewer URLs than there were photos.
			for (Photo photo : photoArrayList) {
				if (!TextUtils.isEmpty(photo.getPhotoPath())) {
					String fileName;
					try {
						// Names the upload after the part of the path that follows
						// FILE_STORE_FILE_PATH, which split treats as a regex. If there is no such
						// part, indexing [1] throws and a timestamp name is used instead.
						fileName = photo.getPhotoPath().split(Constants.FILE_STORE_FILE_PATH)[1];
					} catch (Exception e) {						
				    	 fileName = DateUtility.getToday("yyyyMMddHHmmss")	+ ".jpg";
					}
					AVFile file;					
					try {
						file = AVFile.withAbsoluteLocalPath(fileName, photo.getPhotoPath());			
						file.save();					
						files_urls.add(file.getUrl());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (AVException ave) {
						ave.printStackTrace();
					}
				}						
			}
			// The username stored here is avuser.getUsername(), while the permission check sent
			// the mobile number.
			AVObject suggestion = new AVObject("Problem");
			suggestion.put("content", content_edittext.getText().toString());
			suggestion.put("username", avuser.getUsername());

			if (replyProblem == null) {
				if (selectType2 != null) {
					suggestion.put("problemObjectId", selectType2.getObjectId());
				}
			}
			// Every new Problem starts with status 0. Only the root problem's status is changed
			// later, in updateRootProblemStatus.
			suggestion.put("status", 0);
			
			String deviceToken = AVInstallation.getCurrentInstallation().getObjectId();
			suggestion.put("deviceToken", deviceToken);
			if (files_urls.size() > 0) {
				suggestion.addAll("fileObjectIds", files_urls);
			}

			suggestion.put("uberCard", account_edittext.getText().toString());

			// Saves the typed account into the cached LoginInfo, which initUberAccount reads to
			// prefill the field next time.
			LoginCacheUtil    cache  = new LoginCacheUtil(getApplicationContext());
			LoginInfo loginInfo = cache.getLoginInfo(avuser.getMobilePhoneNumber());				
			if (loginInfo != null) {
				loginInfo.setUberAccount(account_edittext.getText().toString());									
				DbUtils db = DbUtils.create(getApplicationContext());					
				try {
					db.saveOrUpdate(loginInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
			
			// In follow-up mode these values overwrite problemObjectId and uberCard set above, so
			// the follow-up inherits the root's type and account.
			if (replyProblem != null) {
				suggestion.put("replyId", replyProblem.getObjectId());
				suggestion.put("problemObjectId", replyProblem.getProblemObjectId());
				suggestion.put("uberCard", replyProblem.getUberCard());
			}

			try {
				suggestion.save();
			} catch (AVException e) {
				avException = e;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			Constants.log(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(String result) {
			Constants.log(TAG, "onPostExecute(Result result) called");
			// The dialog is closed here whatever the outcome. On failure the form stays open with
			// its photos, so the user can submit again.
			dialog.dismiss();
			// A follow-up finishes only after updateRootProblemStatus has loaded the root problem;
			// a new question finishes right away.
			if (avException == null) {				
				// 跟新根问题的状态
				if (replyProblem != null  && !TextUtils.isEmpty(replyProblem.getObjectId())) {
					updateRootProblemStatus(replyProblem.getObjectId());					
				} else {
					showMessage("保存成功", QuestionAddActivity.this);				
					closeInputKeyboard(getCurrentFocus());		
					finish();
				}
			} else {
				showMessage(avException.getMessage(), QuestionAddActivity.this);							
			}
		}

		@Override
		protected void onCancelled() {
			Constants.log(TAG, "onCancelled() called");
		}
	}
}
