/*
 * Builds and shows a settings dialog whose rows depend on the caller name passed in ("Live" or
 * "Mau") and on login state, and opens follow-up dialogs or an email chooser when a row is tapped.
 * showSettingsDialog fills a SettingsListAdapter with SettingsItem rows, then maps tapped list
 * positions to the segment methods, so the position switch must stay in step with the order in
 * which rows are added. The media-download segment keeps its two checkboxes in fields so the
 * shared onClick can tell them apart and write each flag to the settings manager. Send report runs
 * on a worker thread and reports back through the IKPointSendReportListener callbacks, which post
 * toasts to the UI thread. Sign out is handed to the activity, cast to INewKapFragmentListener.
 */
package com.renrerel.common.ui.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.renrerel.android.baseklib.listeners.IKPointSendReportListener;
import com.renrerel.android.baseklib.util.BaseKLibUtil;
import com.renrerel.android.baseklib.util.TypefaceManager;
import com.renrerel.common.ui.R;
import com.renrerel.common.ui.adapters.SettingsListAdapter;
import com.renrerel.common.ui.listeners.INewKapFragmentListener;
import com.renrerel.common.ui.views.SettingsItem;
import com.renrerel.mobile.android.maulib.api.interfaces.IMauManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to show the Settings dialog.
 * Sign out is delegated to the Activity that started this Helper class.
 */
public class KPointSettingsHelper implements IKPointSendReportListener, View.OnClickListener
{
    private static final String TAG = KPointSettingsHelper.class.getName();

    /**
     * Context for dialogs, inflaters, strings and toasts; getString and runOnUiThread check it for
     * null, while the show methods use it directly.
     */
    private Activity mActivity;
    /**
     * Compared with "Live" and "Mau" to choose which rows appear and which item click listener is
     * installed; any other value gets only the common rows and no item click listener.
     */
    private String mActivityName;

    /**
     * Source of the settings manager, the config (user, domain, support email) and the login
     * manager used throughout.
     */
    private IMauManager mauMgr;

    /**
     * Kept so the sign-out row can dismiss the settings dialog before handing off to the activity;
     * it is set in showSettingsDialog only after the listeners are installed.
     */
    private AlertDialog mSettingsDialog;
    /**
     * Kept so the Send button's listener, which is created before the dialog exists, can cancel
     * the dialog once it has been built.
     */
    private AlertDialog mSendReportDialog;

    /**
     * Reassigned each time showMediaDownloadSegment inflates its layout; onClick compares the
     * clicked view against these references to decide which flag to write.
     */
    private CheckBox mDwnldOnWifiFlag;
    private CheckBox mDwnldOnMobileDataFlag;
    private ListView mSettingsListView;

    public KPointSettingsHelper(IMauManager mauMgr, Activity activity, String activityName)
    {
        this.mauMgr = mauMgr;
        this.mActivity = activity;
        this.mActivityName = activityName;
    }

    /**
     * Returns an empty string instead of failing when no activity is attached, so row labels come
     * out blank.
     */
    private String getString(int resID)
    {
        if (this.mActivity == null)
        {
            return "";
        }
        else
        {
            return this.mActivity.getString(resID);
        }
    }

    /**
     * Runs from the click listener after the checkbox has already toggled itself, so isChecked
     * gives the new state, which is stored right away.
     */
    private void handleAutoDownloadOnMobileDataFlagChange()
    {
        if (mDwnldOnMobileDataFlag.isChecked())
        {
            mauMgr.getKPointSettingsMgr().setAutoDownloadOnMobileDataFlag(true);
        }
        else
        {
            mauMgr.getKPointSettingsMgr().setAutoDownloadOnMobileDataFlag(false);
        }
    }

    /**
     * Same as the mobile-data handler but for the Wi-Fi flag; each click writes the flag
     * immediately.
     */
    private void handleAutoDownloadOnWIFIFlagChange()
    {
        if (mDwnldOnWifiFlag.isChecked())
        {
            mauMgr.getKPointSettingsMgr().setAutoDownloadOnWifiFlag(true);
        }
        else
        {
            mauMgr.getKPointSettingsMgr().setAutoDownloadOnWifiFlag(false);
        }
    }

    /**
     * Runs the upload off the UI thread; sendReport is given this helper as the listener, so the
     * outcome arrives in onSendReportSuccess or onSendReportFailure, which hop back to the UI
     * thread before showing a toast.
     */
    private void handleSendReportBtnClick()
    {
        Thread sendReportThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                BaseKLibUtil.sendReport(KPointSettingsHelper.this, mauMgr.getKPointConfig(),true);
            }
        });

        sendReportThread.start();
    }

    /**
     * Does nothing when no activity is attached, so report results that arrive then are dropped
     * without a toast.
     */
    private void runOnUiThread(Runnable runnable)
    {
        if (this.mActivity == null)
        {
            return;
        }
        this.mActivity.runOnUiThread(runnable);
    }

    /**
     * Checkboxes are only ever set to checked here, from the stored flags; a false flag leaves the
     * layout's own state. Their clicks go to this helper's onClick, which saves each change at
     * once, so the OK button only closes the dialog.
     */
    private void showMediaDownloadSegment()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        Typeface tf = TypefaceManager.getInstance(this.mActivity.getAssets()).getRobotoLight();

        LayoutInflater mediaDownloadInflater = LayoutInflater.from(this.mActivity);
        View mediaDownloadViewLayout = mediaDownloadInflater.inflate(R.layout.settings_list_media_download, null);
        TextView mediaDwnldTitle = (TextView) mediaDownloadViewLayout.findViewById(R.id.media_download_title);
        mediaDwnldTitle.setTypeface(tf);
        TextView mediaDwnldUserInfo = (TextView) mediaDownloadViewLayout.findViewById(R.id.media_download_user_info);
        mediaDwnldUserInfo.setTypeface(tf);
        mDwnldOnWifiFlag = (CheckBox) mediaDownloadViewLayout.findViewById(R.id.media_download_wifi_checkbox);
        mDwnldOnWifiFlag.setTypeface(tf);

        if (mauMgr.getKPointSettingsMgr().getAutoDownloadOnWifiFlag())
            mDwnldOnWifiFlag.setChecked(true);

        mDwnldOnWifiFlag.setOnClickListener(this);

        mDwnldOnMobileDataFlag = (CheckBox) mediaDownloadViewLayout.findViewById(R.id.media_download_mobila_data_checkbox);
        mDwnldOnMobileDataFlag.setTypeface(tf);

        if (mauMgr.getKPointSettingsMgr().getAutoDownloadOnMobileDataFlag())
            mDwnldOnMobileDataFlag.setChecked(true);

        mDwnldOnMobileDataFlag.setOnClickListener(this);

        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });

        builder.setView(mediaDownloadViewLayout)
                .setTitle(R.string.media_auto_download);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Display a toast with the provided message
     *
     * @param message The message to display in toast
     */
    private void showToast(String message)
    {
        try
        {
            Toast.makeText(this.mActivity, message, Toast.LENGTH_LONG).show();
        }
        catch (Exception e)
        {
            Log.e(TAG, "Failed to display toast : " + e.getMessage());
        }
    }

    @Override
    public void onClick(View view)
    {
        // Matches by identity against the checkboxes of the most recently built media dialog;
        // clicks from any other view are ignored.
        if (view.equals(this.mDwnldOnWifiFlag))
        {
            handleAutoDownloadOnWIFIFlagChange();
        }
        else if (view.equals(this.mDwnldOnMobileDataFlag))
        {
            handleAutoDownloadOnMobileDataFlagChange();
        }
    }

    /**
     * The response text from the report call is shown as the toast message.
     */
    @Override
    public void onSendReportFailure(final String response)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showToast(response);
            }
        });
    }

    @Override
    public void onSendReportSuccess()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                showToast("Sent report successfully");
            }
        });
    }

    /**
     * The version label joins R.string.version_colon with a fixed version string, the same text
     * shown in the settings row.
     */
    public void showAboutProductSegment()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        LayoutInflater aboutProdInflater = LayoutInflater.from(this.mActivity);
        View aboutProductView = aboutProdInflater.inflate(R.layout.settings_list_about_kpoint, null);
        Typeface tf = TypefaceManager.getInstance(this.mActivity.getAssets()).getRobotoLight();
        TextView prodVersion = (TextView) aboutProductView.findViewById(R.id.about_product_version);
        prodVersion.setTypeface(tf);
        String versionStr = getString(R.string.version_colon) + "5.1.130008";
        prodVersion.setText(versionStr);
        TextView prodTrademark = (TextView) aboutProductView.findViewById(R.id.about_product_trademark);
        prodTrademark.setTypeface(tf);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });
        builder
                .setTitle(R.string.about_app)
                .setView(aboutProductView);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens an email chooser addressed to the domain's support email. The subject uses the user's
     * display name when a session object exists and the app name otherwise; for example, a display
     * name D gives the subject "D needs help".
     */
    public void showContactSupportSegment()
    {
        Log.i(TAG, "showContactSupportSegment: starting");

        String userDisplayName = mauMgr.getKPointConfig().getUser().getCabsSession() == null ? mauMgr.getKPointConfig().getAppName()
                : mauMgr.getKPointConfig().getUser().getDisplayname();

        String subject = userDisplayName + " needs help";

        String[] TO = {mauMgr.getKPointConfig().getKPointDomainPreferences().getSupportEmail()};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        this.mActivity.startActivity(Intent.createChooser(emailIntent, "Email"));

    }

    /**
     * The Send button starts the upload first and then cancels the dialog; the upload keeps
     * running on its own thread after the dialog closes.
     */
    public void showSendReportSegment()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);
        Typeface tf = TypefaceManager.getInstance(this.mActivity.getAssets()).getRobotoLight();

        LayoutInflater sendReportInflater = LayoutInflater.from(this.mActivity);
        View sendReportView = sendReportInflater.inflate(R.layout.settings_list_send_report, null);
        TextView sendReportUserInfo = sendReportView.findViewById(R.id.send_report_user_info);
        sendReportUserInfo.setTypeface(tf);

        Button sendReportButton = sendReportView.findViewById(R.id.send_report_button);
        sendReportButton.setTypeface(tf);
        sendReportButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                handleSendReportBtnClick();

                if (mSendReportDialog != null)
                {
                    mSendReportDialog.cancel();
                }
            }
        });

        builder.setView(sendReportView).setTitle(R.string.send_report);

        this.mSendReportDialog = builder.create();
        this.mSendReportDialog.show();
    }

    /**
     * The click switches below work by list position, so any change to the row order must be
     * matched there. With "Mau" the positions are About 0, Send report 1, Contact 2, Media
     * download 3, Log out 4; with "Live" they are Profile 0, About 1, Send report 2, Contact 3,
     * Log out 4. The log-out row exists only when the user is logged in, so otherwise position 4
     * is absent.
     */
    public void showSettingsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity);

        LayoutInflater settings_inflater = LayoutInflater.from(this.mActivity);
        LinearLayout settingsViewLayout = (LinearLayout) settings_inflater.inflate(R.layout.settings_lists, null);

        List<SettingsItem> settingsElems = new ArrayList();

        // The Profile row comes first, which shifts every later row down one position compared
        // with the Mau order.
        if("Live".equals(mActivityName)){
            String accountName= "Profile";
            settingsElems.add(new SettingsItem(accountName, mauMgr.getKPointConfig().getUser().getDisplayname(), mauMgr.getKPointConfig().getUser().getEmail()));
        }
        settingsElems.add(new SettingsItem(getString(R.string.general), getString(R.string.about), getString(R.string.version_colon)+"5.1.130008"));
        settingsElems.add(new SettingsItem("", getString(R.string.send_report), getString(R.string.error_reporting)));
        settingsElems.add(new SettingsItem("", getString(R.string.contact_support), getString(R.string.email_support)));
        if("Mau".equals(mActivityName)){
            settingsElems.add(new SettingsItem(getString(R.string.options), getString(R.string.media_auto_download), getString(R.string.wifi_mobile_data)));
        }

        // The log-out row is always added last; its subtitle is the log-out message followed by
        // the configured domain.
        if(mauMgr.getKPointLoginMgr().isUserLoggedIn()){
            String logoutStr = getString(R.string.log_out_message)+ " " + mauMgr.getKPointConfig().getKPointDomain();
            settingsElems.add(new SettingsItem("", getString(R.string.logout),logoutStr));
        }

        SettingsListAdapter adapter = new SettingsListAdapter(this.mActivity, settingsElems);

        //Settings Dialog segments list view
        this.mSettingsListView = (ListView) settingsViewLayout.findViewById(R.id.settings_list);
        // The list view is detached from its inflated parent so it can be handed alone to
        // builder.setView, because Android will not add a view that still has a parent to another
        // layout.
        settingsViewLayout.removeView(this.mSettingsListView);
        settingsViewLayout.removeAllViews();
        settingsViewLayout.removeAllViewsInLayout();
        this.mSettingsListView.setAdapter(adapter);

        if("Mau".equals(this.mActivityName)){
            this.mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    switch (position)
                    {
                        case 0:
                            showAboutProductSegment();
                            break;
                        case 1:
                            showSendReportSegment();
                            break;
                        case 2:
                            showContactSupportSegment();
                            break;
                        case 3:
                            showMediaDownloadSegment();
                            break;
                        case 4:
                            {
                                // The settings dialog is dismissed before delegating, and the cast
                                // throws ClassCastException if the activity does not implement
                                // INewKapFragmentListener.
                                if (mActivity == null || mSettingsDialog == null)
                                {
                                    return;
                                }

                                mSettingsDialog.dismiss();
                                ((INewKapFragmentListener) mActivity).onSignoutSelected();
                                break;
                            }
                        default:
                            break;
                    }
                }
            });
        }else if("Live".equals(this.mActivityName)){
            this.mSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {

                    switch (position)
                    {
                        case 0:
                            showProfileSegment();
                            break;
                        case 1:
                            showAboutProductSegment();
                            break;
                        case 2:
                            showSendReportSegment();
                            break;
                        case 3:
                            showContactSupportSegment();
                            break;
                        case 4:
                            {
                                // Same sign-out hand-off as the Mau branch, at the same position
                                // 4.
                                if (mActivity == null || mSettingsDialog == null)
                                {
                                    return;
                                }

                                mSettingsDialog.dismiss();
                                ((INewKapFragmentListener) mActivity).onSignoutSelected();
                                break;
                            }
                        default:
                            break;
                    }
                }
            });
        }


        // Only the list view becomes the dialog content; the rest of the inflated layout was
        // discarded above.
        builder.setView(mSettingsListView)
                .setTitle(R.string.settings);

        // The listeners read this field when a row is clicked, by which time it has been assigned
        // here.
        this.mSettingsDialog = builder.create();
        mSettingsDialog.show();

    }

    private void showProfileSegment() {
    }
}
