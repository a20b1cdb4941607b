/*
 * Lets the user add a new book or view and edit an existing one, keeping the form, two selection
 * dialogs and the image-picking flow in the activity's fields. The screen reads its mode from the
 * launching Intent, loads the category and level lists from the server in the background, and
 * fills the form when a book is passed in. Saving validates the inputs, uploads a newly chosen
 * cover to QiNiu first, then calls the add or update API. On success it broadcasts the result with
 * CHANGE_TYPE set to ADD or UPDATE and closes. Camera, album, image editing and the empty-URL
 * confirmation all return through onActivityResult.
 */
package com.elrovo.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrovo.api.RequestCallback;
import com.elrovo.api.YKRequesetApi;
import com.elrovo.artist.R;
import com.elrovo.artist.bean.BaseBean;
import com.elrovo.artist.bean.BookBean;
import com.elrovo.artist.bean.BookFlagBean;
import com.elrovo.base.BaseActivity;
import com.elrovo.constance.YKConstance;
import com.elrovo.constance.YKRequestCode;
import com.elrovo.dialog.YKDialogActivity;
import com.elrovo.event.ShowLoadingEvent;
import com.elrovo.event.ShowToastEvent;
import com.elrovo.utils.CommonUtils;
import com.elrovo.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 添加和编辑书籍的界面
 */
public class AddOrEditBookActivity extends BaseActivity{

    /**
     * Intent extra key; true means the book belongs to the current user, which decides whether the
     * form is editable and the save button is shown.
     */
    public static final String IS_SELF = "IsSelf";
    /**
     * Intent extra key; true opens an existing book read-only, with the save button and
     * purchase-URL row hidden.
     */
    public static final String IS_SHOW_DETAIL = "IsShowDetail";
    /**
     * Extra key on the result broadcast; its value is ADD for a newly created book or UPDATE for
     * an edited one.
     */
    public static final String CHANGE_TYPE = "ChangeType";
    public static final int ADD = 1;
    public static final int UPDATE = 0;
    private ImageView mBookCoverIV;
    private EditText mBookNameET;
    private EditText mBookPriceET;
    private EditText mBookDescET;
    private EditText mBookSiteET;
    private TextView mBookTypeTV;
    private TextView mBookLevelTV;
    private TextView mSaveTV;
    private Dialog mLevelDialog;
    /**
     * Copied from the IS_SELF extra in initData and read again by showUI for the URL row.
     */
    private boolean isSelf;
    private boolean isShowDetail;
    /**
     * Book passed in under "BookBean"; null means add mode, otherwise the save button updates this
     * object in place after a successful edit.
     */
    private BookBean.Book book;
    private View mUrlView;
    /**
     * Local path of the cover returned by the image editor; empty means no new cover was picked,
     * so updates keep book.pic.
     */
    private String photoPath;
    // set once the user has confirmed saving without a purchase URL
    private boolean isEmptyUrl;
    /**
     * Selected category; its id is sent to the server, and it starts as the book's own category
     * when editing.
     */
    private BookFlagBean.BookFlag.Flag currCategory;
    private BookFlagBean.BookFlag.Flag currLevel;
    private Dialog typeDialog;
    /**
     * Camera output path, set lazily to one fixed file in the app cache, so each capture
     * overwrites the previous one.
     */
    private String temp;
    private File tempFile = null;
    /**
     * Both lists stay null until queryBookFlags succeeds; the adapters report zero rows until
     * then.
     */
    private ArrayList<BookFlagBean.BookFlag.Flag> bookLevel;
    private ArrayList<BookFlagBean.BookFlag.Flag> bookType;
    private LevelListAdapter levelAdapter;
    private TypeListAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_book_layout);

        // Views must be bound before initData, because initData enables, hides and fills them.
        initViews();

        initData();

    }

    /**
     * Reads the launch extras, starts loading the flag lists, and sets up the form for either add
     * mode or edit/detail mode.
     */
    private void initData(){

        Intent intent = getIntent();
        isSelf = intent.getBooleanExtra(IS_SELF, false);
        book = (BookBean.Book) intent.getSerializableExtra("BookBean");
        isShowDetail = intent.getBooleanExtra(IS_SHOW_DETAIL, false);

        // Asynchronous; the lists may arrive after the user first opens a dialog, so the dialogs
        // refresh their adapters each time they are shown.
        queryBookFlags();

        levelAdapter = new LevelListAdapter();

        // Edit or detail mode: fields are editable only when not in detail mode, and the current
        // selections start from the book's own values so that saving without reopening a dialog
        // keeps them.
        if(book != null){

            setEnable(!isShowDetail);

            this.currCategory = book.category;
            this.currLevel = book.level;

            if(isShowDetail){
                // Removing the compound drawables takes away the drop-down indicators, since the
                // pickers cannot be used in detail mode.
                mBookTypeTV.setCompoundDrawables(null, null, null, null);
                mBookLevelTV.setCompoundDrawables(null, null, null, null);
            }

            // Example: isSelf true and isShowDetail false shows the button; any other combination
            // hides it.
            mSaveTV.setVisibility(isShowDetail || !isSelf ? View.GONE : View.VISIBLE);

            findViewById(R.id.cover_tip).setVisibility(View.INVISIBLE);

            showUI();

        } else{
            // Add mode keeps the save button that initViews made visible, but the inputs accept
            // edits only when isSelf is true.
            setEnable(isSelf);
        }

    }

    /**
     * Copies the passed book into the form and loads its cover from the image host.
     */
    private void showUI(){

        // The full cover URL is the QiNiu host, then the stored key book.pic, then a width-based
        // suffix from getUrlByPicWidth.
        String bookCoverPath = YKConstance.QiNiu.HOST + book.pic + YKConstance.QiNiu.getUrlByPicWidth();

        ImageLoader.getInstance().displayImage(bookCoverPath, mBookCoverIV);

        mBookNameET.setText(book.name);

        mBookPriceET.setText(book.fee);

        mBookTypeTV.setText(book.category == null ? "" : book.category.name);

        mBookLevelTV.setText(book.level == null ? "" : book.level.name);

        mBookDescET.setText(book.desc);

        mBookSiteET.setText(book.url);

        // Same rule as the save button: the purchase-URL row shows only when the user edits their
        // own book.
        mUrlView.setVisibility(isShowDetail || !isSelf ? View.GONE : View.VISIBLE);

    }

    /**
     * Toggles every input, including the cover image and both pickers, so disabled views also
     * ignore clicks.
     */
    private void setEnable(boolean isEnable){

        mBookNameET.setEnabled(isEnable);
        mBookPriceET.setEnabled(isEnable);
        mBookDescET.setEnabled(isEnable);
        mBookSiteET.setEnabled(isEnable);
        mBookTypeTV.setEnabled(isEnable);
        mBookLevelTV.setEnabled(isEnable);
        mBookCoverIV.setEnabled(isEnable);

    }

    /**
     * Reuses one dialog and one adapter; from the second opening on, notifyDataSetChanged picks up
     * flag lists that loaded in the meantime.
     */
    private void showTypeDialog(){

        if(typeAdapter == null){
            typeAdapter = new TypeListAdapter();
        } else{
            typeAdapter.notifyDataSetChanged();
        }

        if(typeDialog == null){

            // A checked index of -1 means no row starts selected, so any tap counts as a choice.
            typeDialog = new AlertDialog.Builder(this).setSingleChoiceItems(typeAdapter, -1, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which){

                    // The tapped index maps straight into bookType, which is the list the adapter
                    // draws its rows from.
                    currCategory = bookType.get(which);

                    mBookTypeTV.setText(currCategory.name);
                    dialog.dismiss();
                }
            }).create();

        }

        // Dismissing a showing dialog before the new title and show call keeps a single instance
        // on screen.
        if(typeDialog.isShowing()){
            typeDialog.dismiss();
        }

        typeDialog.setTitle("请选择书籍类别");
        typeDialog.show();
    }

    /**
     * Same show-and-reuse flow as showTypeDialog, but for the difficulty level list and currLevel.
     */
    private void showLevelDialog(){

        if(levelAdapter == null){
            levelAdapter = new LevelListAdapter();
        } else{
            levelAdapter.notifyDataSetChanged();
        }

        if(mLevelDialog == null){

            mLevelDialog = new AlertDialog.Builder(this).setSingleChoiceItems(levelAdapter, -1, new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which){

                    currLevel = bookLevel.get(which);
                    mBookLevelTV.setText(currLevel.name);
                    dialog.dismiss();
                }
            }).create();

        }

        if(mLevelDialog.isShowing()){
            mLevelDialog.dismiss();
        }

        mLevelDialog.setTitle("请选择难度级别");
        mLevelDialog.show();
    }

    /**
     * Fills bookLevel and bookType from the server; a failure or a non-"0" code leaves them null,
     * so the dialogs stay empty.
     */
    private void queryBookFlags(){

        YKRequesetApi.queryBookFlagList(new RequestCallback(){

            @Override
            public void onFailure(Throwable error, String content){

                super.onFailure(error, content);

            }

            @Override
            public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String content){

                super.onSuccess(paramInt, paramArrayOfHeader, content);
                LogUtil.i(BaseActivity.TAG, content);
                // Only JSON responses are parsed; any other content type is logged and ignored.
                if(YKRequesetApi.isJsonResult(paramArrayOfHeader)){
                    BookFlagBean bean = new Gson().fromJson(content, BookFlagBean.class);
                    if("0".equals(bean.code)){
                        bookLevel = bean.data.level;
                        bookType = bean.data.category;
                    }
                }

            }
        });

    }

    /**
     * Add mode always needs a cover: the photo is uploaded first, and the storage key returned by
     * the upload becomes the pic value sent to addBook.
     */
    private void addBookInfo(final String name, final String category, final String fee, final String level,
            final String url, final String desc){

        // The loading dialog stays up across both the upload and the addBook request, and each
        // failure path closes it.
        EventBus.getDefault().post(new ShowLoadingEvent(AddOrEditBookActivity.this, "保存信息中..."));

        CommonUtils.ImageUtil.updataImageToQiNiu(photoPath, new CommonUtils.OnUpdateFinishListener(){

            @Override
            public void onFinish(String key){

                addBook(name, key, category, fee, level, url, desc);
            }

            @Override
            public void onFail(String msg){

                EventBus.getDefault().post(new ShowToastEvent("图片上传失败"));

                CommonUtils.UIHelp.closeLoadingDialog();

            }
        });
    }

    /**
     * Creates the book on the server; on code "0" it broadcasts the returned book with CHANGE_TYPE
     * ADD and closes the screen.
     */
    private void addBook(String name, String pic, String category, String fee, String level, String url, String desc){

        YKRequesetApi.addBook(name, pic, fee, category, level, url, desc, new RequestCallback(){

            @Override
            public void onFailure(Throwable error, String content){

                super.onFailure(error, content);
                LogUtil.e(BaseActivity.TAG, content);
                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String content){

                super.onSuccess(paramInt, paramArrayOfHeader, content);
                LogUtil.i(BaseActivity.TAG, content);

                // The loading dialog is closed before parsing, so it also goes away when the
                // response is not JSON or the code is an error.
                CommonUtils.UIHelp.closeLoadingDialog();

                if(YKRequesetApi.isJsonResult(paramArrayOfHeader)){

                    // BookResultBean adds the created book as data, so listeners get the server's
                    // copy, id included.
                    BookResultBean bean = new Gson().fromJson(content, BookResultBean.class);

                    if(bean != null){
                        if("0".equals(bean.code)){

                            EventBus.getDefault().post(new ShowToastEvent("添加成功"));

                            // Receivers tell a new book from an edited one by the CHANGE_TYPE
                            // extra carried in this same broadcast.
                            sendBroadcast(new Intent("com.elrovo.artist.AddBookAction")
                                    .putExtra("BookBean", bean.data).putExtra(CHANGE_TYPE, ADD));

                            finish();

                        } else{
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }
            }
        });
    }

    /**
     * Validates the form for an existing book, then either uploads a new cover first or reuses the
     * old key before calling doUpdateBook.
     */
    private void updateBook(){

        final String name = mBookNameET.getText().toString();
        final String price = mBookPriceET.getText().toString();
        final String type = currCategory == null ? "" : String.valueOf(currCategory.id);
        final String level = currLevel == null ? "" : String.valueOf(currLevel.id);
        final String desc = mBookDescET.getText().toString();
        final String url = mBookSiteET.getText().toString();
        boolean isChangePhoto = !TextUtils.isEmpty(photoPath);
        // For validation only: with no new photo, the existing key fills the cover check, so
        // editing never demands a new upload.
        String newCoverPath = isChangePhoto ? photoPath : book.pic;
        // A false result may mean the empty-URL confirmation was opened; onActivityResult calls
        // updateBook again once the user agrees.
        boolean ret = checkBookInfo(name, newCoverPath, type, price, level, url, desc);

        if(ret){

            EventBus.getDefault().post(new ShowLoadingEvent(AddOrEditBookActivity.this, "提交数据中..."));

            if(isChangePhoto){

                CommonUtils.ImageUtil.updataImageToQiNiu(photoPath, new CommonUtils.OnUpdateFinishListener(){

                    @Override
                    public void onFinish(String key){

                        // The upload key replaces the cover; without a new photo the old book.pic
                        // is sent unchanged.
                        doUpdateBook(book.id, name, key, price, type, level, url, desc);
                    }

                    @Override
                    public void onFail(String msg){

                        EventBus.getDefault().post(new ShowToastEvent("图片上传失败"));
                        CommonUtils.UIHelp.closeLoadingDialog();
                    }
                });
            } else{
                doUpdateBook(book.id, name, book.pic, price, type, level, url, desc);
            }
        }

    }

    /**
     * Sends the edit; on code "0" it writes the sent values and the current selections back into
     * book, broadcasts it with CHANGE_TYPE UPDATE and finishes.
     */
    private void doUpdateBook(final String id, final String name, final String pic, final String fee, String category,
            final String level, final String url, final String desc){

        YKRequesetApi.updateBook(id, name, pic, fee, category, level, url, desc, new RequestCallback(){

            @Override
            public void onFailure(Throwable error, String content){

                super.onFailure(error, content);
                LogUtil.e(BaseActivity.TAG, content);

                CommonUtils.UIHelp.closeLoadingDialog();
            }

            @Override
            public void onSuccess(int paramInt, Header[] paramArrayOfHeader, String content){

                super.onSuccess(paramInt, paramArrayOfHeader, content);
                LogUtil.i(BaseActivity.TAG, content);
                if(YKRequesetApi.isJsonResult(paramArrayOfHeader)){

                    BaseBean bean = new Gson().fromJson(content, BaseBean.class);
                    if(bean != null){
                        if("0".equals(bean.code)){

                            // The local object is updated only after the server accepts the
                            // change, so a failed save leaves book as it was.
                            book.name = name;
                            book.pic = pic;
                            book.fee = fee;
                            book.level = currLevel;
                            book.category = currCategory;
                            book.url = url;
                            book.desc = desc;

                            sendBroadcast(new Intent("com.elrovo.artist.AddBookAction").putExtra("BookBean", book).putExtra(
                                    CHANGE_TYPE, UPDATE));

                            EventBus.getDefault().post(new ShowToastEvent("修改成功"));

                            finish();

                        } else{
                            EventBus.getDefault().post(new ShowToastEvent(bean.msg));
                        }
                    }
                }

                // Closes the loading dialog for every success-path outcome: saved, rejected, or a
                // non-JSON reply.
                CommonUtils.UIHelp.closeLoadingDialog();

            }
        });

    }

    /**
     * Opens the shared dialog activity as a confirm/cancel task; the answer arrives in
     * onActivityResult under CONFRIM_OR_CANCEL.
     */
    private void showUrlConfrimDialog(){

        startActivityForResult(new Intent(this, YKDialogActivity.class).putExtra("TaskMessage", "没有购买网址不会显示购买书籍按钮哦,确定要保存么?")
                .putExtra("TaskCode", YKDialogActivity.CONFRIM_OR_CANCEL_TASK), YKRequestCode.CONFRIM_OR_CANCEL);
    }

    /**
     * Checks fields in a fixed order and shows a toast only for the first problem found; returns
     * true only when everything passes.
     */
    private boolean checkBookInfo(String name, String pic, String category, String fee, String level, String url,
            String desc){

        boolean pass = false;
        if(TextUtils.isEmpty(name)){
            EventBus.getDefault().post(new ShowToastEvent("请填写书籍名称"));
        } else if(TextUtils.isEmpty(pic)){
            EventBus.getDefault().post(new ShowToastEvent("请填上传书籍封面图片"));
        } else if(TextUtils.isEmpty(fee)){
            EventBus.getDefault().post(new ShowToastEvent("请填书籍价格"));
        } else if(TextUtils.isEmpty(category)){
            EventBus.getDefault().post(new ShowToastEvent("请选择书籍类别"));
        } else if(TextUtils.isEmpty(level)){
            EventBus.getDefault().post(new ShowToastEvent("请选择书籍难度"));
        } else if(TextUtils.isEmpty(desc)){
            EventBus.getDefault().post(new ShowToastEvent("简单描述下书籍内容吧"));
        } else if(TextUtils.isEmpty(url) && !isEmptyUrl){
            showUrlConfrimDialog();
        } else if(TextUtils.isEmpty(url) || url.startsWith("http://")){
            pass = true;
        } else{
            EventBus.getDefault().post(new ShowToastEvent("购买网址必须已'http://'字符开始哦"));
        }

        return pass;
    }

    /**
     * Add mode: validates against photoPath, so a cover must have been picked and edited before
     * saving.
     */
    private void doAddBook(){

        final String name = mBookNameET.getText().toString();
        final String price = mBookPriceET.getText().toString();
        final String type = currCategory == null ? "" : String.valueOf(currCategory.id);
        final String level = currLevel == null ? "" : String.valueOf(currLevel.id);

        final String desc = mBookDescET.getText().toString();
        final String url = mBookSiteET.getText().toString();

        boolean ret = checkBookInfo(name, photoPath, type, price, level, url, desc);

        if(ret){
            addBookInfo(name, type, price, level, url, desc);
        }
    }

    private void initViews(){

        findViewById(R.id.back_iv).setOnClickListener(new BaseActivity.OnBackListener());

        ((TextView)findViewById(R.id.title_tv)).setText("添加书籍");

        // The title bar's confirm view is reused as the save button for both modes.
        mSaveTV = (TextView)findViewById(R.id.confrim_tv);
        mSaveTV.setVisibility(View.VISIBLE);
        mSaveTV.setText("保存");

        mSaveTV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // The mode is decided at click time by whether a book was passed in.
                if(book != null){
                    updateBook();
                } else{
                    doAddBook();
                }
            }
        });

        mUrlView = findViewById(R.id.url_layout);

        mBookCoverIV = (ImageView)findViewById(R.id.book_cover_iv);
        mBookCoverIV.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                showImageSelectType();
            }
        });

        mBookNameET = (EditText)findViewById(R.id.book_name_et);
        mBookPriceET = (EditText)findViewById(R.id.book_price_et);
        mBookDescET = (EditText)findViewById(R.id.book_desc_et);
        mBookSiteET = (EditText)findViewById(R.id.book_buy_et);

        mBookTypeTV = (TextView)findViewById(R.id.book_type_tv);
        mBookTypeTV.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                showTypeDialog();
            }
        });

        mBookLevelTV = (TextView)findViewById(R.id.book_level_tv);
        mBookLevelTV.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                showLevelDialog();
            }
        });

    }

    /**
     * Response shape for addBook: the shared code and msg fields plus the created book.
     */
    class BookResultBean extends BaseBean{

        public BookBean.Book data;
    }

    /**
     * Feeds the level dialog from bookLevel; it is bound to the field, not to a copy, so it sees
     * the list once it loads.
     */
    class LevelListAdapter extends BaseAdapter{

        @Override
        public int getCount(){

            // Reports zero rows while the list is still null, so the dialog can open before the
            // request finishes.
            return bookLevel == null ? 0 : bookLevel.size();
        }

        @Override
        public Object getItem(int position){

            return bookLevel.get(position);
        }

        @Override
        public long getItemId(int position){

            // Row ids come from the Flag's hashCode, not from its position.
            return bookLevel.get(position).hashCode();
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent){

            BookFlagBean.BookFlag.Flag level = bookLevel.get(position);
            // Reuses a recycled row when one is given and inflates the shared spinner_item layout
            // only when needed.
            if(rowView == null){
                rowView = LayoutInflater.from(getBaseContext()).inflate(R.layout.spinner_item, null);
            }

            TextView nameTV = (TextView)rowView.findViewById(R.id.item);
            nameTV.setText(level.name);

            return rowView;
        }

    }

    /**
     * Same as LevelListAdapter, but backed by bookType for the category dialog.
     */
    class TypeListAdapter extends BaseAdapter{

        @Override
        public int getCount(){

            return bookType == null ? 0 : bookType.size();
        }

        @Override
        public Object getItem(int position){

            return bookType.get(position);
        }

        @Override
        public long getItemId(int position){

            return bookType.get(position).hashCode();
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent){

            BookFlagBean.BookFlag.Flag level = bookType.get(position);
            if(rowView == null){
                rowView = LayoutInflater.from(getBaseContext()).inflate(R.layout.spinner_item, null);
            }

            TextView nameTV = (TextView)rowView.findViewById(R.id.item);
            nameTV.setText(level.name);

            return rowView;
        }

    }

    /**
     * Starts the camera writing to the fixed cache file; nothing happens when isSDCardEnable
     * returns false.
     */
    private void showLagerImageByCapture(){

        if(CommonUtils.PhoneUtil.isSDCardEnable()){

            LogUtil.i(TAG, "打开相机");

            if(TextUtils.isEmpty(temp)){
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            tempFile = new File(temp);
            // EXTRA_OUTPUT tells the camera app to save the full image at the file's Uri, so the
            // result is read from disk rather than from the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            intent.putExtra("orientation", 0);

            startActivityForResult(intent, YKRequestCode.REQUEST_CAPTURE);

        }

    }

    /**
     * Asks any app that can supply an openable image; the chosen Uri is turned into a file path in
     * onActivityResult.
     */
    private void showLagerImageByAlbum(){

        LogUtil.i(TAG, "打开图库");

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, YKRequestCode.REQUEST_ALBUM);
    }

    /**
     * Every picked or captured image goes through ImageEditActivity, and only its result becomes
     * photoPath.
     */
    private void showImageEdit(String imagePath){

        LogUtil.i(TAG, "打开图片编辑");

        startActivityForResult(
                new Intent(this, ImageEditActivity.class).putExtra("ImagePath", imagePath),
                YKRequestCode.EDIT_IMAGE);
    }

    /**
     * Index 0 of the options opens the album, index 1 the camera; cancel just closes the chooser.
     */
    private void showImageSelectType(){

        new AlertDialog.Builder(this).setTitle(R.string.choice_image_resource)
                .setSingleChoiceItems(new String[]{"相册", "拍照"}, -1, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which){

                        if(which == 0){
                            showLagerImageByAlbum();
                        } else if(which == 1){
                            showLagerImageByCapture();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which){

                        dialog.dismiss();
                    }
                }).create().show();

    }

    /**
     * Routes each result by request code: camera and album lead to the image editor, the editor
     * sets the cover, and confirmation resumes saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        // 33: camera capture, 34: album pick, 39: image edit, 66: confirm saving without URL
        if(requestCode == YKRequestCode.REQUEST_CAPTURE){

            // Rebuilds the same fixed path when temp is empty, so the existence check looks at the
            // file the camera was told to write.
            if(TextUtils.isEmpty(temp)){
                temp = YKConstance.APP_CACHE_PATH + "CapturePhoto.jpg";
            }

            File tempFile = new File(temp);

            // Capture success is judged by the result code and whether the output file exists.
            if(resultCode == RESULT_OK && tempFile != null && tempFile.exists()){
                showImageEdit(temp);
            } else{
                LogUtil.e(TAG, "拍照返回图片为空");
            }

        } else if(requestCode == YKRequestCode.REQUEST_ALBUM){

            // The album reply carries the image as a content Uri, which getImagePathFromAlbum
            // turns into a local file path; an empty path or a missing file shows a toast instead
            // of opening the editor.
            if(data != null){
                Uri uri = data.getData();
                if(uri == null){
                    LogUtil.e(TAG, "图库返回图片为空");
                } else{
                    String picturePath = CommonUtils.FileUtil.getImagePathFromAlbum(this, uri);
                    if(TextUtils.isEmpty(picturePath)){
                        CommonUtils.UIHelp.showShortToast("图片获取失败");
                    } else{
                        LogUtil.i(TAG, "本地图路径=" + picturePath);
                        File tempFile = new File(picturePath);
                        if(tempFile != null && tempFile.exists()){
                            showImageEdit(picturePath);
                        } else{
                            CommonUtils.UIHelp.showShortToast("本地图片不存在");
                        }

                    }

                }

            } else{
                LogUtil.e(TAG, "图库返回图片为空");
            }

        } else if(requestCode == YKRequestCode.EDIT_IMAGE){

            // Only an accepted edit replaces the cover; a cancelled edit keeps the previous
            // photoPath and preview.
            if(resultCode == RESULT_OK){

                photoPath = data.getStringExtra("ImagePath");

                // Loads a bitmap for the preview with 1200 as the size argument; the upload still
                // uses the file at photoPath.
                Bitmap bm = CommonUtils.ImageUtil.loadImageBitmap(photoPath, 1200);

                mBookCoverIV.setImageBitmap(bm);

                // Hides the hint once a cover is shown, as initData does for existing books.
                findViewById(R.id.cover_tip).setVisibility(View.INVISIBLE);
            }

        } else if(requestCode == YKRequestCode.CONFRIM_OR_CANCEL){

            if(resultCode == RESULT_OK){

                String name = mBookNameET.getText().toString();
                final String price = mBookPriceET.getText().toString();
                final String type = currCategory == null ? "" : String.valueOf(currCategory.id);
                final String level = currLevel == null ? "" : String.valueOf(currLevel.id);

                final String desc = mBookDescET.getText().toString();
                final String url = mBookSiteET.getText().toString();
                // Set before saving resumes, so checkBookInfo skips the confirmation and accepts
                // the empty URL from now on.
                isEmptyUrl = true;

                // Edit mode runs updateBook, which checks the form again; add mode calls
                // addBookInfo directly with the values just read.
                if(book != null){
                    updateBook();
                } else{
                    addBookInfo(name, type, price, level, url, desc);
                }
            }
        }
    }
}
