/*
 * Collects details for uploading one local video file, checks it, and hands it to an upload queue.
 * onCreateView wires the form, onActivityCreated checks the file's size and extension, and the
 * upload button either uploads the file directly or first transcodes it with MediaTranscoder,
 * whose callbacks continue into uploadVideoToKPoint. That method writes a content-provider row and
 * a JSON metadata document under one shared timestamp key. It then starts the job through the
 * kapsule list listener, or leaves it waiting when another row is already uploading. Two popups
 * for user and topic search edit selectedUserList and selectedTagList, which the popup chips and
 * the main-screen chips share. tagUserArray and tagGroupArray carry the chosen names into the
 * saved membership data.
 */
package com.renrerel.mobile.android.mau.fragments;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.renrerel.android.baseklib.api.KPointApiException;
import com.renrerel.android.baseklib.api.KPointErrorCode;
import com.renrerel.android.baseklib.core.KPointStorageManager;
import com.renrerel.android.baseklib.helpers.KPointContentProvider;
import com.renrerel.android.baseklib.listeners.GetTopicsListListener;
import com.renrerel.android.baseklib.listeners.GetUserListListener;
import com.renrerel.android.baseklib.listeners.IKPointSettingsChangedListener;
import com.renrerel.android.baseklib.listeners.TermsAndConditionsListener;
import com.renrerel.android.baseklib.pojos.Topics;
import com.renrerel.android.baseklib.pojos.UserList;
import com.renrerel.android.baseklib.requests.GetTopicsListRequest;
import com.renrerel.android.baseklib.requests.GetUserListRequest;
import com.renrerel.android.baseklib.requests.TermsAndConditionsRequest;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.kapsule.create.core.VideoToKapsuleManager;
import com.renrerel.android.kapsule.create.listeners.FileUploadListener;
import com.renrerel.common.ui.adapters.AddUserAdapter;
import com.renrerel.common.ui.adapters.AddedUserAdapter;
import com.renrerel.common.ui.adapters.KapsuleTagsAdapter;
import com.renrerel.common.ui.fragments.BaseFragment;
import com.renrerel.common.ui.listeners.IKPointKapsuleListListener;
import com.renrerel.common.ui.listeners.INewKapFragmentListener;
import com.renrerel.common.ui.listeners.KapsuleTagsListener;
import com.renrerel.common.ui.listeners.OnUserSelect;
import com.renrerel.mobile.android.mau.R;
import com.renrerel.mobile.android.mau.adapters.TopicListAdapter;
import com.renrerel.mobile.android.mau.api.listeners.OnTopicSelect;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;
import com.renrerel.mobile.android.maulib.util.KPointFileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import net.mivivex.androidtranscoder.MediaTranscoder;
import net.mivivex.androidtranscoder.format.MediaFormatStrategyPresets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives transcoder, upload-progress, terms, user-search, topic-search and
 * chip-removal callbacks, so every path in this screen reports back to the same fields declared
 * below.
 */
public class NewKapsuleFragment extends BaseFragment implements FileUploadListener, View.OnClickListener, MediaTranscoder.Listener, CompoundButton.OnCheckedChangeListener, TermsAndConditionsListener, View.OnTouchListener, GetUserListListener, OnUserSelect, GetTopicsListListener, OnTopicSelect, KapsuleTagsListener {
    private static final String TAG = NewKapsuleFragment.class.getName();
    GetUserListRequest userListRequest;
    GetTopicsListRequest topicsListRequest;
    RecyclerView userListRecyclerView;
    RecyclerView dialogSelectedTagRecyclerView;
    RecyclerView selectedTagRecyclerView;
    TextView topicSearchLabel;
    boolean enabled = true;
    /**
     * Default size ceiling in MB, used when domain preferences are missing or report 0. It is
     * static and not final, so a change here affects every instance.
     */
    public static int MAX__VIDEO_UPLOAD_SIZE_MB = 128;
    private String videoPath;
    /**
     * Starts false from the constructor; onCreateView sets it to true when the path lies inside
     * the app's output media directory, and onClick then transcodes before uploading.
     */
    private boolean compressVideo;
    /**
     * Opened by compressVideo and kept open while the transcode runs asynchronously;
     * onTranscodeFinished closes it whatever the outcome.
     */
    private ParcelFileDescriptor parcelFileDescriptor;
    private INewKapFragmentListener listener;
    private Button uploadVideoBtn;
    private Button pauseNResumeBtn;
    private Button cancelBtn;
    private LinearLayout fileUploadProgressBarLayout;
    private ProgressBar fileUploadProgressBar;
    private TextView progressTextView;
    private EditText kapsuleTitle;
    private EditText kapsuleDescription;
    /**
     * Absolute path of the temp file the transcoder writes; it replaces videoPath only in
     * onTranscodeCompleted.
     */
    private String compressVideoPath;
    private Future<Void> mFuture;
    /**
     * Uptime in ms when transcoding began, used only to log how long compression took.
     */
    private long startTime;
    private CheckBox tncCheckBox;
    private LinearLayout tncLayout;
    private AlertDialog tncAlert;
    private TextView tncTextview;
    protected  IKPointKapsuleListListener kapsuleListListener;
    private ScrollView scrollView;
    /**
     * Set by uploadVideoToKPoint when any queue row reports status "uploading"; when true, the new
     * job is announced as queued instead of being started.
     */
    private boolean addInQueue = false;
    private KPointStorageManager storageMgr;
    private JSONObject document;
    private CheckBox uploadKapsuleVIsibilityCheckBox;
    private CheckBox notifyUsersCheckBox;
    /**
     * Shared by selectedUserMainAdapter and selectedUserAdapter, so every add or remove must
     * notify both adapters to keep the main screen and the popup in step.
     */
    private ArrayList<UserList> selectedUserList;
    private AddedUserAdapter selectedUserMainAdapter;
    private AddedUserAdapter selectedUserAdapter;
    private RecyclerView selectedUserRecycleView;
    private RecyclerView selectedUserMainRecycleView;
    private ArrayList<UserList> userList;
    private AddUserAdapter addUserAdapter;
    private ArrayList<Topics> topicList;
    private TopicListAdapter topicListAdapter;
    /**
     * Shared by kapsuleMainTagsAdapter and kapsuleTagsAdapter; saveToJsonOnStorage joins it into
     * the comma-separated "topics" value.
     */
    private ArrayList<String> selectedTagList;
    private KapsuleTagsAdapter kapsuleTagsAdapter;
    private KapsuleTagsAdapter kapsuleMainTagsAdapter;
    private SearchView searchUserTextView;
    private SearchView searchTopicTextView;
    private TextView serachUser;
    private RecyclerView addTopicRecyclerView;
    private View centerview;
    private PopupWindow window;
    /**
     * Names of selected groups and users, kept in step with selectedUserList by onUserSelected and
     * removeUser and written into membershipData when the upload is saved.
     */
    private JSONArray tagGroupArray = new JSONArray();
    private JSONArray tagUserArray = new JSONArray();


    /**
     * Saves the uploadJob details into the upload Queue
     * Stores the file metadata onto the storage
     * Upload the job for uploading
     *
     */
    private void uploadVideoToKPoint() {
        Log.i(TAG, "uploadVideoToKPoint#uploading " + videoPath);

        // This method is reached both from a button click and from transcoder callbacks, so the
        // progress-bar change is posted through runOnUi; it undoes the indeterminate mode that
        // onClick sets on the compression path.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if(fileUploadProgressBar != null) {
                    fileUploadProgressBar.setIndeterminate(false);
                }
            }
        });
        // One timestamp key ties together the provider row, the stored JSON document and the
        // upload job; each is written under String.valueOf(key).
        long key = System.currentTimeMillis();
        saveToContentProvider(key, videoPath, kapsuleTitle.getText().toString());
        saveToJsonOnStorage(key, videoPath, kapsuleTitle.getText().toString(),kapsuleDescription.getText().toString());
        // The row just inserted has status "wait", so only other rows marked "uploading"
        // (case-insensitive) can divert this upload into the queue.
        Map<String, Map<String,Object>> inProgressUploads = readDownloadQueueFromCP();
        for (Map.Entry<String, Map<String,Object>> entry : inProgressUploads.entrySet()) {
            String key2 = entry.getKey();
            if (((String) entry.getValue().get("status")).equalsIgnoreCase("uploading")) {
                addInQueue = true;
            }
        }


        // Only this branch starts the job; in the other branch the new provider row is left with
        // its initial "wait" status and only a toast is shown.
        if (!addInQueue) {
            kapsuleListListener.uploadKapsule(videoPath, kapsuleTitle.getText().toString(), kapsuleDescription.getText().toString(), false, String.valueOf(key));
        } else {
            Toast.makeText(getContext(),"Added in queue",Toast.LENGTH_LONG).show();
        }

        // The screen is dismissed in both branches, so it never shows the progress of the upload
        // it just created.
        listener.onDismissNewKapFragment();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.v(TAG, "onViewCreated -  NewKapsuleFragment ");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * No-argument constructor for the framework to re-create the fragment; it leaves the manager,
     * path and listeners unset.
     */
    public NewKapsuleFragment() {
    }

    /**
     * Carries all inputs; SuppressLint silences the lint rule against non-default fragment
     * constructors, and setRetainInstance(true) in onCreateView keeps this instance, and so these
     * fields, across configuration changes.
     */
    @SuppressLint("ValidFragment")
    public NewKapsuleFragment(IMauManager mauManager, String videoPath, INewKapFragmentListener listener, IKPointKapsuleListListener kapsuleListListener) {
        super(mauManager);
        this.videoPath = videoPath;
        this.listener = listener;
        this.compressVideo = false;
        this.kapsuleListListener = kapsuleListListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.kpoint_dialog_new_kapsule, container, false);
        setHasOptionsMenu(true);
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or setTitle fails.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Upload & Share");
        ImageView videoThumbnail = (ImageView) view.findViewById(R.id.kpoint_video_preview);
        kapsuleTitle = (EditText) view.findViewById(R.id.kpoint_kapsule_title_input);
        kapsuleDescription = (EditText) view.findViewById(R.id.kpoint_kapsule_description_input);
        uploadVideoBtn = (Button) view.findViewById(R.id.kpoint_upload_video_file);
        uploadVideoBtn.setOnClickListener(this);
        pauseNResumeBtn = (Button) view.findViewById(R.id.pauseUpload);
        pauseNResumeBtn.setOnClickListener(this);
        cancelBtn = (Button) view.findViewById(R.id.cancelUpload);
        cancelBtn.setOnClickListener(this);
        fileUploadProgressBarLayout = (LinearLayout) view.findViewById(R.id.kpoint_file_upload_progressbar_layout);
        fileUploadProgressBar = (ProgressBar) view.findViewById(R.id.kpoint_file_upload_progressbar);
        progressTextView = (TextView) view.findViewById(R.id.kpoint_file_upload_progressbar_text);
        // Pre-fills the title with the file name minus its extension, e.g.
        // "/sdcard/Movies/trip.mp4" gives "trip".
        kapsuleTitle.setText(getFileNameFromPath(videoPath));
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        videoThumbnail.setImageBitmap(thumbnail);

        tncLayout = (LinearLayout) view.findViewById(R.id.kpoint_terms_conditions);
        tncCheckBox = (CheckBox) view.findViewById(R.id.kpoint_terms_conditions_checkbox);
        tncTextview = (TextView) view.findViewById(R.id.kpoint_terms_condtions_label);
        tncCheckBox.setOnCheckedChangeListener(NewKapsuleFragment.this);
        tncTextview.setOnTouchListener(this);

        // When the domain enables terms of use, the terms row appears and the upload button stays
        // invisible until onCheckedChanged sees the checkbox ticked.
        if (mauManager.getKPointSettingsMgr().getDomainPreferences() != null &&
                mauManager.getKPointSettingsMgr().getDomainPreferences().isTerms_of_use_enabled_flag()) {
            tncLayout.setVisibility(View.VISIBLE);
            uploadVideoBtn.setVisibility(View.INVISIBLE);

        }

        // A plain substring test: only paths containing the output media directory string are
        // transcoded first; any other picked file is uploaded as-is.
        String mp4Parameter = KPointFileUtils.getOutputMediaFileDirectory();
        if (videoPath.contains(mp4Parameter)) {
            compressVideo = true;
        }
        // Created once per view and reused for the initial load and every search query in the user
        // popup.
        userListRequest = new GetUserListRequest(this);

        centerview = view.findViewById(R.id.view9);
        topicSearchLabel = (TextView) view.findViewById(R.id.search_topic_text_view);
        topicSearchLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopicDialog(centerview);
            }
        });
        serachUser = (TextView) view.findViewById(R.id.search_user_text_view);
        serachUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdduserDialog(centerview);
            }
        });

        uploadKapsuleVIsibilityCheckBox = (CheckBox) view.findViewById(R.id.uploadKapsuleVIsibilityCheckBox);

        selectedTagList = new ArrayList<>();
        // The main chip rows use a wrapping flexbox layout, so tags flow onto new lines instead of
        // scrolling sideways; they start hidden until a selection makes them visible.
        selectedTagRecyclerView = (RecyclerView) view.findViewById(R.id.selectedTagRecycleView);
        kapsuleMainTagsAdapter = new KapsuleTagsAdapter(kpointConfig.getApplicationContext(), selectedTagList, this, true);
        selectedTagRecyclerView.setAdapter(kapsuleMainTagsAdapter);
        final FlexboxLayoutManager tagFlexboxLayoutManager = new FlexboxLayoutManager(kpointConfig.getApplicationContext());
        tagFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        selectedTagRecyclerView.setLayoutManager(tagFlexboxLayoutManager);
        if (selectedTagList.size() > 0 ) {
            selectedTagRecyclerView.setVisibility(View.VISIBLE);
        }


        selectedUserList = new ArrayList<>();
        selectedUserMainRecycleView = (RecyclerView) view.findViewById(R.id.selectedUserRecycleView);
        selectedUserMainAdapter = new AddedUserAdapter(kpointConfig.getApplicationContext(), selectedUserList, this);
        selectedUserMainRecycleView.setAdapter(selectedUserMainAdapter);
        final FlexboxLayoutManager userFlexboxLayoutManager = new FlexboxLayoutManager(kpointConfig.getApplicationContext());
        userFlexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        selectedUserMainRecycleView.setLayoutManager(userFlexboxLayoutManager);
        if (selectedUserList.size() > 0 ) {
            selectedUserMainRecycleView.setVisibility(View.VISIBLE);
        }
        // Registers this fragment with the manager singleton as a progress listener; the
        // FileUploadListener methods below are the callbacks it can deliver here.
        VideoToKapsuleManager.getInstance(mauManager.getKPointConfig()).addDownloadProgressOnViewListener(NewKapsuleFragment.this);
        setRetainInstance(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the host activity exists, so a failed check can show a dialog whose button
        // dismisses this fragment.
        validateVideoFormatAndSize();



    }

    private void showMessageForTermsAndConditions(String message) {
        // Keeps a single dialog: the first response creates it, later responses only replace its
        // message.
        if (tncAlert == null) {
            tncAlert = showSimpleDialog(message);
        } else {
            tncAlert.setMessage(message);
        }

    }

    private void showAlertDialogAndDismissFrag(String message) {
        // The positive button dismisses the whole fragment through the host listener, so any
        // failed check ends the screen once acknowledged.
        showDialogWithListeners(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDismissNewKapFragment();
            }
        }, null, null, false);
    }

    private void validateVideoFormatAndSize() {
        // A null path stops here with an error; otherwise the size check runs first and the
        // extension check second, each able to raise its own dismissing dialog.
        if (videoPath == null) {
            showAlertDialogAndDismissFrag(KPointErrorCode.VIDEO_PATH_DOES_NOT_EXISTS.getDescription());
            return;
        }
        File videoFile = null;
        try {
            videoFile = new File(videoPath);
        } catch (Exception e) {
            Log.e(TAG, "Failed to open file : " + videoPath, e);
            return;
        }
        // Bytes to MB rounded to two decimals: 5,500,000 bytes / 1,048,576 = 5.2452, times 100 =
        // 524.52, rounded to 525, divided by 100 = 5.25 MB.
        double videoFileLengthInMB = Math.round(videoFile.length() / (1024 * 1024.0) * 100.00) / 100.00;
        int allowed_video_size = NewKapsuleFragment.MAX__VIDEO_UPLOAD_SIZE_MB;
        // A domain value of 0 counts as unset, so the 128 MB default applies; any nonzero value
        // replaces it.
        if (mauManager.getKPointSettingsMgr().getDomainPreferences() != null
                && mauManager.getKPointSettingsMgr().getDomainPreferences().getAutokap_max_videosize_mb() != 0) {
            allowed_video_size = mauManager.getKPointSettingsMgr().getDomainPreferences().getAutokap_max_videosize_mb();
        }
        if (videoFileLengthInMB > allowed_video_size) {
            showAlertDialogAndDismissFrag(KPointErrorCode.VIDEO_SIZE_EXCEED.getDescription() + " " + allowed_video_size + "mb");
        }
        // endsWith is case-sensitive, so "clip.MP4" fails this check while "clip.mp4" passes; only
        // these five lowercase extensions are accepted.
        if (!videoPath.endsWith(".mp4") && !videoPath.endsWith(".avi") && !videoPath.endsWith(".mpeg") && !videoPath.endsWith(".wmv") && !videoPath.endsWith(".flv")) {
            showAlertDialogAndDismissFrag(KPointErrorCode.VIDEO_FORMAT_ERROR.getDescription());
            return;
        }


    }

    private void toggleInputFields(boolean enable) {
        // Does nothing unless the activity exists and has window focus. Disabling reveals the
        // progress layout; enabling hides it, resets the bar to 0 and restores the default label.
        if (getActivity() != null && getActivity().hasWindowFocus()) {
            uploadVideoBtn.setEnabled(enable);
            kapsuleTitle.setEnabled(enable);
            kapsuleDescription.setEnabled(enable);
            if (enable) {
                fileUploadProgressBarLayout.setVisibility(View.INVISIBLE);
                fileUploadProgressBar.setProgress(0);
                progressTextView.setText(getString(R.string.file_upload_progressbar_text));
            } else {
                fileUploadProgressBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the upload button is handled. On the compression path the bar is set to
        // indeterminate, because transcoder progress is only logged and never drawn.
        if (view == uploadVideoBtn) {
            toggleInputFields(false);
            if (compressVideo) {
                fileUploadProgressBar.setIndeterminate(true);
                compressVideo();
            } else {
                uploadVideoToKPoint();
            }

        }
    }

    /**
     * Writes to a temp file named like "trip_compressed<random>.mp4" in the output media
     * directory. If the temp file or the input descriptor cannot be created, it falls back to
     * uploading the original file.
     */
    private void compressVideo() {
        String mp4Parameter = KPointFileUtils.getOutputMediaFileDirectory();
        String fileName = getFileNameFromPath(videoPath);

        File dst = null;
        try {
            dst = File.createTempFile(fileName + "_compressed", ".mp4", new File(mp4Parameter));
        } catch (IOException e) {
            Log.e(TAG, "Failed to create temporary file.", e);
            uploadVideoToKPoint();
            return;
        }
        compressVideoPath = dst.getAbsolutePath();

        try {
            parcelFileDescriptor = ParcelFileDescriptor.open(new File(
                    videoPath), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Failed to open file decriptor.", e);
            uploadVideoToKPoint();
            return;
        }
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        startTime = SystemClock.uptimeMillis();
        Log.d(TAG, "Compressing into " + dst);
        // transcodeVideo returns at once; the outcome arrives through the onTranscode* callbacks,
        // and the Future is kept in mFuture.
        mFuture = MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, dst.getAbsolutePath(),
                MediaFormatStrategyPresets.createAndroidBitRateReductionStrategy(), this);
    }

    private String getFileNameFromPath(String filePath) {
        // A path without a dot gives lastIndexOf -1, so substring throws and the method returns
        // "tmp"; a null path also ends in "tmp" through the catch.
        try {
            File file = new File(filePath);
            String fileName = file.getName();
            int pos = fileName.lastIndexOf('.');
            return fileName.substring(0, pos);

        } catch (Exception e) {
            Log.e(TAG, "getFileNameFromPath: ", e);
        }
        return "tmp";
    }

    @Override
    public void onTranscodeProgress(double progress) {
        Log.v(TAG, "onTranscodeProgress# " + progress);
    }

    @Override
    public void onTranscodeCompleted() {
        Log.i(TAG, "onTranscodeCompleted#Compression process took " + (SystemClock.uptimeMillis() - startTime) + "ms");
        // Swaps in the compressed file before uploading, so the provider row, the JSON document
        // and getFileType all use the compressed ".mp4" path.
        videoPath = compressVideoPath;
        onTranscodeFinished(true);
    }

    @Override
    public void onTranscodeCanceled() {
        Log.w(TAG, "onTranscodeCanceled#video trancode cancelled");
        // Cancel closes the descriptor but starts no upload.
        onTranscodeFinished(false);
    }

    @Override
    public void onTranscodeFailed(Exception exception) {
        Log.e(TAG, "onTranscodeFailed#video trancode failed", exception);
        // Failure still passes true, so the upload goes ahead with videoPath unchanged, i.e. the
        // original uncompressed file.
        onTranscodeFinished(true);
    }

    private void onTranscodeFinished(boolean isSuccess) {
        try {
            // The descriptor is closed first in every outcome; a close error is logged and does
            // not block the upload.
            parcelFileDescriptor.close();
        } catch (Exception e) {
            Log.w(TAG, "onTranscodeFinished#Error while closing filedescriptor", e);
        }
        if (isSuccess) {
            uploadVideoToKPoint();
        }
    }

    @Override
    public void onNetworkUnavailable() {

    }

    @Override
    public void onFileCancelUpload(String uploadKey) {

    }

    @Override
    public void onFilePaused(String uploadKey) {
        // Marks the provider row for this upload key as "paused"; updateCP treats its second
        // argument as the key in the row URI.
        updateCP("paused",uploadKey);
    }

    @Override
    public void onFileUploadProgress(long current, final long total, String uploadKey) {
        final long uploaded = current;
        // Runs on the UI thread; e.g. 512 of 2048 bytes gives 25.0, shown as bar value 25 and text
        // "25%".
        runOnUi(new Runnable() {
            @Override
            public void run() {
                double percentage = uploaded / (double) total * 100;
                fileUploadProgressBar.setProgress((int) (percentage));
                progressTextView.setText((int) (percentage)+"%");
            }
        });
    }

    @Override
    public void onFileUploadSuccess(int chunck, int totalChuncks, String uploadKey) {

    }

    @Override
    public void onFileUploadFail(String errorMessage, String uploadKey) {
        Log.e(TAG, "onFileUploadFail: "+errorMessage);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads tncCheckBox itself rather than the isChecked argument; only that checkbox is
        // registered here, so both give the same state.
        if (tncCheckBox.isChecked()) {
            uploadVideoBtn.setVisibility(View.VISIBLE);
        } else {
            uploadVideoBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onReceivedTermsAndConditions(String message) {
        showMessageForTermsAndConditions(message);
    }

    @Override
    public void onFailedTermsAndConditions(String message) {
        showMessageForTermsAndConditions(message);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the touch continue to normal handling; any touch event on the terms
        // label triggers a fresh terms request.
        if (v == tncTextview) {
            showTermsAndConditions();
        }
        return false;
    }


    private void showTermsAndConditions() {
        // Replaces any open terms dialog with a "Loading.." one; the request's success or failure
        // callback then puts the response text into that same dialog.
        if (tncAlert != null) {
            tncAlert.dismiss();
            tncAlert = null;
        }
        tncAlert = showSimpleDialog("Loading..");

        Map<String, String> requestParamMap = new HashMap<>();
        // The request asks for the "creator" type of terms.
        requestParamMap.put("type", "creator");

        String url = kpointConfig.getKPointRESTUrlManager().getTermsAndCondtionsUrl();

        new TermsAndConditionsRequest(NewKapsuleFragment.this).submitRequest(kpointConfig, url, requestParamMap, "TermsAndConditionsRequestTAG");
    }

    private void showAdduserDialog(View view) {


        // Each opening builds a fresh popup, result list and adapter, while selectedUserList
        // persists, so earlier selections reappear as chips in the new popup.
        final LayoutInflater adduserView = (LayoutInflater) kpointConfig.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = adduserView.inflate(R.layout.add_topics_layout, null);
        userList = new ArrayList<>();
        userListRecyclerView = (RecyclerView) customView.findViewById(R.id.userListRecyclerView);
        addUserAdapter = new AddUserAdapter(kpointConfig.getApplicationContext(), userList, this);
        userListRecyclerView.setAdapter(addUserAdapter);
        userListRecyclerView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        notifyUsersCheckBox = (CheckBox) customView.findViewById(R.id.notifyUsersCheckBox);

        ImageView close = (ImageView) customView.findViewById(R.id.closeAddUserDialog);
        final PopupWindow popupWindow = new PopupWindow(kpointConfig.getApplicationContext());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        searchUserTextView = (SearchView) customView.findViewById(R.id.search_user_text_view);
        searchUserTextView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String params) {

                // Searches only from two characters on: "a" hides the result list, "ab" sends a
                // query whose response arrives in OnUserListSuccess.
                if(params.length() >1 ) {
                    Map<String, String> requestParamMap = new HashMap<>();
                    requestParamMap.put("qtext", params);
                    String postUrl = null;
                    try {
                        postUrl = kpointConfig.getKPointRESTUrlManager().getkPointUserSearchUrl();
                    } catch (KPointApiException e) {
                        e.printStackTrace();
                    }
                    // For users the query text is encoded into the URL and the params argument is
                    // null, unlike the topic popup, which passes the map. If the URL lookup
                    // throws, a null base URL is passed on.
                    String url = BaseKLibUtil.addQueryParamsToUrl(postUrl, requestParamMap);
                    userListRequest.submitRequest(kpointConfig, url, null, null);
                } else {
                    userListRecyclerView.setVisibility(View.GONE);
                }




                return false;
            }
        });
        Map<String, String> requestParamMap = new HashMap<>();
        // The initial request uses a single space as query text to fill the list as soon as the
        // popup opens.
        requestParamMap.put("qtext", " ");
        String postUrl = null;
        try {
            postUrl = kpointConfig.getKPointRESTUrlManager().getkPointUserSearchUrl();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }
        String url = BaseKLibUtil.addQueryParamsToUrl(postUrl, requestParamMap);
        userListRequest.submitRequest(kpointConfig, url, null, null);
        selectedUserRecycleView = (RecyclerView) customView.findViewById(R.id.selectedUserRecycleView);
        // The popup's chip adapter wraps the same selectedUserList as the main-screen adapter, so
        // both show one selection.
        selectedUserAdapter = new AddedUserAdapter(kpointConfig.getApplicationContext(), selectedUserList, this);
        selectedUserRecycleView.setAdapter(selectedUserAdapter);
        final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(kpointConfig.getApplicationContext());
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        selectedUserRecycleView.setLayoutManager(flexboxLayoutManager);

        if (selectedUserList.size() > 0 ) {
            selectedUserRecycleView.setVisibility(View.VISIBLE);
            selectedUserMainRecycleView.setVisibility(View.VISIBLE);
        }


        // Full-screen and focusable, so the search field can take keyboard input; it is centered
        // over the anchor view passed in.
        popupWindow.setContentView(customView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(kpointConfig.getApplicationContext().getResources().getDrawable(com.renrerel.android.baseklib.R.drawable.popup_background));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }

    private void showTopicDialog(View view) {
        final LayoutInflater topicsView = (LayoutInflater) kpointConfig.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = topicsView.inflate(R.layout.add_user_dialog, null);
        // Unlike the user popup, a new topic request object is created on every opening; its
        // responses go to OnTopicListSuccess.
        topicsListRequest = new GetTopicsListRequest(this);
        topicList = new ArrayList<>();
        addTopicRecyclerView = (RecyclerView) customView.findViewById(R.id.topicListRecyclerView);
        topicListAdapter = new TopicListAdapter(kpointConfig.getApplicationContext(), topicList, this);
        addTopicRecyclerView.setAdapter(topicListAdapter);
        addTopicRecyclerView.setLayoutManager(new LinearLayoutManager(kpointConfig.getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        ImageView close = (ImageView) customView.findViewById(R.id.closeAddUserDialog);
        final PopupWindow popupWindow = new PopupWindow(kpointConfig.getApplicationContext());

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        searchTopicTextView = (SearchView) customView.findViewById(R.id.search_topic_text_view);
        searchTopicTextView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String params) {
                // Same two-character threshold as the user search; returning true marks the text
                // change as handled by this listener.
                if (params.length() > 1) {
                    String url = null;
                    Map<String, String> requestParamMap = new HashMap<>();
                    requestParamMap.put("qtext", params);
                    try {
                        url = kpointConfig.getKPointRESTUrlManager().getkPointSearchTopicUrl();
                    } catch (KPointApiException e) {
                        e.printStackTrace();
                    }

                    topicsListRequest.submitRequest(kpointConfig, url, requestParamMap, null);

                } else {
                    addTopicRecyclerView.setVisibility(View.GONE);
                }
                return true;
            }
        });

        String url = null;
        Map<String, String> requestParamMap = new HashMap<>();
        requestParamMap.put("qtext", " ");
        try {
            url = kpointConfig.getKPointRESTUrlManager().getkPointSearchTopicUrl();
        } catch (KPointApiException e) {
            e.printStackTrace();
        }

        topicsListRequest.submitRequest(kpointConfig, url, requestParamMap, null);


        dialogSelectedTagRecyclerView = (RecyclerView) customView.findViewById(R.id.selectedTagRecycleView);
        // The popup's tag chips share selectedTagList with the main-screen chips, so removeTag and
        // onTopicSelected refresh both adapters.
        kapsuleTagsAdapter = new KapsuleTagsAdapter(kpointConfig.getApplicationContext(), selectedTagList, this, true);
        dialogSelectedTagRecyclerView.setAdapter(kapsuleTagsAdapter);
        final FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(kpointConfig.getApplicationContext());
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        dialogSelectedTagRecyclerView.setLayoutManager(flexboxLayoutManager);

        if (selectedTagList.size() > 0 ) {
            dialogSelectedTagRecyclerView.setVisibility(View.VISIBLE);
        }

        popupWindow.setContentView(customView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(kpointConfig.getApplicationContext().getResources().getDrawable(com.renrerel.android.baseklib.R.drawable.popup_background));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);


    }

    @Override
    public void onUserSelected(UserList userList, int position) {
        Log.i("DEVTAG", userList.getDisplayname());
        selectedUserList.add(userList);
        selectedUserAdapter.notifyDataSetChanged();
        selectedUserMainAdapter.notifyDataSetChanged();
        selectedUserRecycleView.setVisibility(View.VISIBLE);
        notifyUsersCheckBox.setVisibility(View.VISIBLE);
        if (selectedUserList.size() > 0 ) {
            selectedUserRecycleView.setVisibility(View.VISIBLE);
            selectedUserMainRecycleView.setVisibility(View.VISIBLE);
        }
        if (userList.getType().equals("GROUP")) {
            tagGroupArray.put(userList.getName());
        }
        if (userList.getType().equals("USER")) {
            tagUserArray.put(userList.getName());
        }
        // Removes the chosen object, then any remaining result whose name matches a selected
        // entry, so names already chosen cannot be picked twice.
        this.userList.remove(userList);
        if (this.userList.size() == 0) {
            userListRecyclerView.setVisibility(View.GONE);
        }
        if (selectedUserList.size() > 0 ) {
            for (int i = 0; i< selectedUserList.size(); i++) {
                for (int j = 0; j< this.userList.size(); j++) {
                    if (this.userList.get(j).getName().equals(selectedUserList.get(i).getName())) {
                        this.userList.remove(j);
                    }
                }
            }
        }
        addUserAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeUser(UserList userList, int position) {
        // The position guard skips the list removal when the index is out of range, but the name
        // is still removed from the matching JSON array.
        if (selectedUserList.size() > position ) {
            selectedUserList.remove(position);
        }
        if ("GROUP".equals(userList.getType())) {
            removeNameFromArray(tagGroupArray, userList.getName());
        }
        if ("USER".equals(userList.getType())) {
            removeNameFromArray(tagUserArray, userList.getName());
        }
        selectedUserAdapter.notifyDataSetChanged();
        selectedUserMainAdapter.notifyDataSetChanged();
    }

    private void removeNameFromArray(JSONArray array, String name) {
        // Removes only the first match: removing "ann" from ["ann","bob","ann"] leaves
        // ["bob","ann"]. A null name removes nothing.
        for (int i = 0; i < array.length(); i++) {
            if (name != null && name.equals(array.optString(i))) {
                array.remove(i);
                return;
            }
        }
    }

    @Override
    public void OnUserListSuccess(ArrayList<UserList> users) {
        // Replaces the current results and drops entries whose display name equals the signed-in
        // user's, then entries whose name is already selected. An empty response just hides the
        // list.
        if (users.size() > 0 ) {
            userList.clear();
            userList.addAll(users);
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).getDisplayname().equals(kpointConfig.getUser().getDisplayname())) {
                    userList.remove(i);
                }
            }
            if (selectedUserList.size() > 0 ) {
                for (int i = 0; i< selectedUserList.size(); i++) {
                    for (int j = 0; j< userList.size(); j++) {
                        if (userList.get(j).getName().equals(selectedUserList.get(i).getName())) {
                            userList.remove(j);
                        }
                    }
                }
            }

            if (userList.size() > 0) {
                addUserAdapter.notifyDataSetChanged();
                userListRecyclerView.setVisibility(View.VISIBLE);
            } else {
                userListRecyclerView.setVisibility(View.GONE);
            }
        } else {
            userListRecyclerView.setVisibility(View.GONE);

        }

        if (selectedUserList.size() > 0 ) {
            selectedUserRecycleView.setVisibility(View.VISIBLE);
            selectedUserMainRecycleView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void OnUserListFail(String message) {

    }

    @Override
    public void OnTopicListSuccess(ArrayList<Topics> topics) {
        // An empty response hides the list and keeps the old results. Otherwise the scan runs from
        // the end so that removing index i never shifts an entry not yet checked; a topic is
        // dropped when its tag is already selected.
        if (topics.size() > 0) {
            this.topicList.clear();
            this.topicList.addAll(topics);
            if (selectedTagList.size() > 0 ) {
                for (int i = topicList.size() - 1; i >= 0; i--) {
                    for (int j = 0; j< selectedTagList.size(); j++) {
                        if (selectedTagList.contains(topicList.get(i).getTag())) {
                            this.topicList.remove(i);
                            break;
                        }
                    }
                }
            }
            if (this.topicList.size() > 0) {
                topicListAdapter.notifyDataSetChanged();
                addTopicRecyclerView.setVisibility(View.VISIBLE);
            } else {
                addTopicRecyclerView.setVisibility(View.GONE);
            }


        } else {
            addTopicRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnTopicsListError(String message) {

    }

    @Override
    public void onTopicSelected(String topic, int position, boolean isFromMainList) {
        dialogSelectedTagRecyclerView.setVisibility(View.VISIBLE);
        selectedTagList.add(topic);
        if (selectedTagList.size() > 0 ) {
            for (int i = topicList.size() - 1; i >= 0; i--) {
                    for (int j = 0; j< selectedTagList.size(); j++) {
                        if (selectedTagList.contains(topicList.get(i).getTag())) {
                            this.topicList.remove(i);
                            break;
                        }
                    }
            }
        }
        if (topicList.size() > 0) {
            topicListAdapter.notifyDataSetChanged();
            addTopicRecyclerView.setVisibility(View.VISIBLE);
        } else {
            addTopicRecyclerView.setVisibility(View.GONE);
        }
        if (selectedTagList.size() > 0 ) {
            selectedTagRecyclerView.setVisibility(View.VISIBLE);
        }
        kapsuleTagsAdapter.notifyDataSetChanged();
        kapsuleMainTagsAdapter.notifyDataSetChanged();
    }


    private String getCommaSeparetedTopicString(ArrayList<String> topicList) {
        // Requires a non-empty list, since get(0) throws on an empty one; saveToJsonOnStorage
        // calls it only when tags exist. E.g. ["a","b","c"] gives "a,b,c", and ["a"] gives "a".
        StringBuilder stringBuilder = null;
        int index = 1;
        if (topicList.size() == 1) {
            stringBuilder = new StringBuilder(topicList.get(0));
        } else {
            stringBuilder = new StringBuilder(topicList.get(0));
            for (int i = index; i < topicList.size(); i++) {
                stringBuilder.append(",").append(topicList.get(i));
            }
        }
        return stringBuilder.toString();
    }

    public Map<String,String> readUpoadQueueFromCP() {
        // Reads every queue row and logs its columns. Each row overwrites the same four map keys,
        // so the returned map holds the last row's values, and an empty table returns an empty
        // map.
        Map<String, String> bookMarkKeys = new HashMap<>();
        Cursor myCursor =
                mauManager.getKPointConfig().getApplicationContext().getContentResolver().query(KPointContentProvider.UQ_CONTENT_URI,
                        KPointContentProvider.uploadQueueColumns,
                        null,
                        null,
                        null,
                        null);
        // On an empty cursor isAfterLast is true at once, so the loop body never runs.
        myCursor.moveToFirst();
        while (!myCursor.isAfterLast())
        {
            Log.i("DEVTAG CP : ", myCursor.getString(1) +"     "+myCursor.getString(2) +"     "+myCursor.getString(3) +"     "+myCursor.getString(4) +"     "+myCursor.getInt(5) +"     "+myCursor.getInt(6) +"     "+myCursor.getLong(7)+"     "+myCursor.getString(8)+"     ");
            bookMarkKeys.put("videoPath",myCursor.getString(2));
            bookMarkKeys.put("key",myCursor.getString(1));
            bookMarkKeys.put("videoTitle",myCursor.getString(3));
            bookMarkKeys.put("videoDescription",myCursor.getString(4));
            myCursor.moveToNext();
        }
        myCursor.close();
        return bookMarkKeys;
    }

    private void updateCP(String status,String videoPath){
        // Builds the row URI by appending the given key to the uploads path; a result of 0 means
        // no row matched that key.
        ContentValues values = new ContentValues();
        String dUri = "content://com.renrerel.android.provider/uploads/"+videoPath;
        values.put("status",status);
        int result =  kpointConfig.getApplicationContext().getContentResolver().update(Uri.parse(dUri), values,
                null, null);
  if (result == 0) {
            Log.i(TAG, "updateEntryInDownloadQueue: Failed to update ");
        } else {
            Log.i(TAG, "updateEntryInDownloadQueue: updated successfully ");
        }
        readUpoadQueueFromCP();
    }

    public Map<String,Map<String,Object>> readDownloadQueueFromCP() {
        // Returns one entry per row, keyed by column 1, with status from column 11 and path, title
        // and description from columns 2–4; a repeated key keeps the last row.
        Map<String, Map<String,Object>> bookMarkKeys = new HashMap<>();
        Cursor myCursor =
                kpointConfig.getApplicationContext().getContentResolver().query(KPointContentProvider.UQ_CONTENT_URI,
                        KPointContentProvider.uploadQueueColumns,
                        null,
                        null,
                        null,
                        null);
        myCursor.moveToFirst();
        while (!myCursor.isAfterLast())
        {
            String key = myCursor.getString(1);

            String status = myCursor.getString(11);
            Map<String, Object> bookmarkDetails = new HashMap<>();
            bookmarkDetails.put("status", status);
            bookmarkDetails.put("path",myCursor.getString(2));
            bookmarkDetails.put("title",myCursor.getString(3));
            bookmarkDetails.put("videoD",myCursor.getString(4));
            bookMarkKeys.put(key,bookmarkDetails);
            myCursor.moveToNext();
        }
        myCursor.close();
        return bookMarkKeys;
    }

    public void setKPointKapsuleListListener(IKPointKapsuleListListener listener)
    {
        this.kapsuleListListener = listener;
    }

    /**
     * It uploads the metadata to JsonStorage
     * @param key
     * @param path : local video path
     * @param videoTitle : kapsule title which is entered by user
     * @param videoD : Kapsule description which is entered by user
     */
    private void saveToJsonOnStorage(long key, String path, String videoTitle,String videoD) {
        // Builds the metadata document from the form: notify flag, selected user and group names,
        // path, title, description, extension, optional topics and visibility. It is then stored
        // under the timestamp key.
        document = new JSONObject();
        storageMgr = KPointStorageManager.getInstance(kpointConfig);
        JSONObject membershipData = new JSONObject();

        try {
            // The checkbox exists only after the user popup has been opened; without it, or when
            // unticked, mail_flag is 0.
            if (notifyUsersCheckBox != null && notifyUsersCheckBox.isChecked()) {
               membershipData.put("mail_flag", 1);
            } else {
                membershipData.put("mail_flag", 0);

            }
            membershipData.put("users", tagUserArray);
            membershipData.put("groups", tagGroupArray);

            document.put("localvideopath", path);
            document.put("videodescripation", videoD);
            document.put("videotitle", videoTitle);
            document.put("fileType", getFileType());

            document.put("membershipData", membershipData);

            // The "topics" key is left out when no tags are selected, which also keeps
            // getCommaSeparetedTopicString away from an empty list.
            if (selectedTagList.size() > 0 ) {
                document.put("topics", getCommaSeparetedTopicString(selectedTagList));
            }

            // Ticked means "USERS" visibility; unticked, including the default state, means
            // "MEMBERS".
            if (uploadKapsuleVIsibilityCheckBox.isChecked()) {
                document.put("visibility", "USERS");
            } else {
                document.put("visibility", "MEMBERS");
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The same key string is passed as both identifiers; a storage failure is only
            // printed, and uploadVideoToKPoint carries on.
            storageMgr.saveUploadFile(String.valueOf(key), document.toString(), String.valueOf(key));
        } catch (KPointApiException e) {
            e.printStackTrace();
        }

    }
    private String getFileType() {
        // Uses the current videoPath, so after compression it is ".mp4"; "clip.avi" gives ".avi",
        // and a path without a dot gives "".
        int position = videoPath.lastIndexOf(".");
        if (position == -1)
            return "";

        return videoPath.substring(position);
    }

    private void saveToContentProvider(long key, String path, String videoName) {
        RandomAccessFile raf = null;
        try {
            // The file is opened read-only just to read its length for the chunk count, and closed
            // right after.
            raf = new RandomAccessFile(path, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        long fileSizeInBytes = 0L;
        try {
            fileSizeInBytes = raf.length();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            raf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // number of 128 KB chunks the file is split into
        int totalChunks = (int) Math.ceil(fileSizeInBytes / ((double) 128 * 1024));
        // E.g. a 307,200-byte file gives ceil(307,200 / 131,072) = ceil(2.34) = 3 chunks. The new
        // row starts in status "wait" with uploadedchunks 1 and timeuploadstart 0.
        ContentValues values = new ContentValues();
        values.put("uploadkey", String.valueOf(key));
        values.put("localvideopath", path);
        values.put("videotitle",videoName);
        values.put("status", "wait");
        values.put("uploadedchunks", 1);
        values.put("s3path", "s3url");
        values.put("totalchunks", totalChunks);
        values.put("timeuploadstart", 0);
        values.put("key", key);


        kpointConfig.getApplicationContext().getContentResolver().insert(KPointContentProvider.UQ_CONTENT_URI, values);
        // The re-read after the insert only logs the queue contents; its result is ignored.
        readUpoadQueueFromCP();
    }

    @Override
    public void onKPointSettingsChangedEvent(IKPointSettingsChangedListener.KPointSettingsChangedEvent event) {
        // Connect only updates the network banner. Disconnect updates it, collects rows whose
        // status is "uploading", and schedules the first one in HashMap iteration order, which is
        // unspecified.
        switch (event) {
            case NETWORK_CONNECTED:
                showNetworkStatusOnUI(false);
                break;
            case NETWORK_DISCONNECTED: {
                Log.i("DEVTAG", "Dis");
                showNetworkStatusOnUI(true);
                Map<String, Map<String, Object>> uploads = readDownloadQueueFromCP();
                Map<String, Map<String, Object>> inProgressUploads = new HashMap<>();
                for (Map.Entry<String, Map<String, Object>> entry : uploads.entrySet()) {
                    String key = entry.getKey();
                    if (((String) entry.getValue().get("status")).equalsIgnoreCase("uploading")) {
                        inProgressUploads.put(key, entry.getValue());
                    }
                }
                if (inProgressUploads.size() > 0) {
                    startNextUpload(inProgressUploads.entrySet().iterator().next());
                }
                break;
            }
            default:
                break;
        }
    }

    private void deleteAll() {
        // Deletes every row under the uploads URI, then re-reads the queue for logging.
        int rowEffected = mauManager.getKPointConfig().getApplicationContext().getContentResolver().delete(Uri.parse("content://com.renrerel.android.provider/uploads"), null, null);

        if (rowEffected == 0) {
            Log.i(TAG, "removedEntryFromDownloadQueue: Failed to remove ");
        } else {
            Log.i(TAG, "removedEntryFromDownloadQueue: removed successfully ");
        }
        readUpoadQueueFromCP();
    }
   private void startNextUpload(Map.Entry<String, Map<String, Object>> key) {
        // A missing description becomes "", while path and title must be present, because toString
        // is called on them directly.
        String videoD = "";
        if (key.getValue().get("videoD") != null) {
            videoD = key.getValue().get("videoD").toString();
        }

       kapsuleListListener.schedualUploadJob(key.getValue().get("path").toString(), key.getValue().get("title").toString(), videoD, false, key.getKey());

    }

    @Override
    public void removeTag(String tag, int position) {
        // Removes by the adapter position passed in and refreshes both chip adapters, since they
        // wrap the same selectedTagList.
        selectedTagList.remove(position);
        kapsuleTagsAdapter.notifyDataSetChanged();
        kapsuleMainTagsAdapter.notifyDataSetChanged();

    }


}
