/*
 * Checks for an app update, first from an update APK already on disk and then by asking the
 * server. The forced-update path is tried before the normal one, and only one of them is handled
 * per call. A cached APK is offered for install only when it has this app's package name and a
 * higher versionCode; otherwise it is deleted and UpdateAction is posted. The server reply chooses
 * among no update, a normal update (prompted at most once per day unless the date limit is
 * ignored) and a forced update, after checking free space. Context, the date-limit flag and
 * LoadCallback live in static fields, so instance() must run before chkSelfUpdate. This object is
 * also the DownloaderListener given to ForceUpdateDialog.
 */
package com.elsavia.hedantou.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import cn.bd.aide.lib.utils.DateUtils;
import cn.bd.aide.lib.utils.FileUtils;
import cn.bd.aide.lib.utils.PackageUtils;
import cn.bd.aide.lib.utils.ToastUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.AppConfig;
import com.elsavia.hedantou.Constant;
import com.elsavia.hedantou.common.dialog.AlertDialog;
import com.elsavia.hedantou.common.dialog.ConfirmDialog;
import com.elsavia.hedantou.common.dialog.ForceUpdateDialog;
import com.elsavia.hedantou.common.dialog.NormalUpdateDialog;
import com.elsavia.hedantou.provider.web.OnResponseListener;
import com.elsavia.hedantou.provider.web.ProtocolRequest;
import com.elsavia.hedantou.provider.web.ProtocolResponse;
import com.elsavia.hedantou.provider.web.ResultCode;
import com.elsavia.hedantou.update.action.UpdateAction;
import com.elsavia.hedantou.update.response.UpdateResponse;
import com.elsavia.hedantou.update.utils.DownloaderListener;
import com.elsavia.hedantou.update.utils.LoadCallback;
import com.elsavia.hedantou.update.utils.UpdateDownloader;
import com.valdavel.hedantou.BuildConfig;
import com.valdavel.hedantou.R;

import java.io.File;

public class UpdateUtils implements DownloaderListener {

    /**
     * Set only by createForceUpdateDialog; onFail treats a non-null value as a forced update being
     * in progress.
     */
    private ForceUpdateDialog forceUpdateDialog;
    /**
     * onComplete fires once an install dialog is built or a server reply succeeds; it does not
     * fire on a server error.
     */
    private CallbackListener listener;

    /**
     * Writes the static fields and then returns a fresh object, so the most recent call's context
     * and flag apply to every instance. Passing true shows the normal-update prompt whatever the
     * last check date was, and shows a toast when there is no update.
     */
    public static UpdateUtils instance(Context context, boolean ignoreDateLimit) {
        mContext = context;
        mIgnoreDateLimit = ignoreDateLimit;
        return new UpdateUtils();
    }

    public void setCallbackListener(CallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the callback statically. Without a context it returns at once, and the callback is
     * never called.
     */
    public void chkSelfUpdate(LoadCallback loadCallback) {
        mLoadCallback = loadCallback;

        if (null == mContext) return;

        File forceUpdateFile = new File(FileUtils.getUpdateApkPath(mContext, true));
        File updateFile = new File(FileUtils.getUpdateApkPath(mContext, false));

        // isFile already implies exists, so a directory at this path falls to the normal-update
        // branch.
        if (forceUpdateFile.isFile() && forceUpdateFile.exists()) {
            final PackageManager packageManager = mContext.getPackageManager();
            // Returns null when the file can't be parsed as an APK; that case deletes the file and
            // queries the server.
            PackageInfo info = packageManager.getPackageArchiveInfo(FileUtils.getUpdateApkPath(mContext, true), PackageManager.GET_ACTIVITIES);

            if (null != info) {
                final int apkVersionCode = info.versionCode;
                final int curVersionCode = PackageUtils.getSelfVersionCode(mContext);
                final String apkPackageName = info.packageName;
                final String curPackageName = mContext.getPackageName();

                // A cached APK of any other package is treated as stale and removed.
                if (apkPackageName.equalsIgnoreCase(curPackageName)) {
                    // Example: cached versionCode 12 against installed 11 offers the install; 11
                    // or lower means it is already applied, so the file is deleted and the server
                    // is asked.
                    if (apkVersionCode > curVersionCode) {
                        // Only a yes action is set, and it installs from the forced path.
                        // mLoadCallback is not called on this path.
                        AlertDialog dialog = new AlertDialog(mContext, mContext.getString(R.string.text_new_update), mContext.getString(R.string.text_force_install_update), false);
                        dialog.btnYesOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PackageUtils.installPackage(mContext,
                                        FileUtils.getUpdateApkPath(mContext, true));

                            }
                        });

                        if (null != listener) {
                            listener.onComplete();
                        }
                    } else {
                        // File.delete reports failure by returning false; the catch handles only
                        // thrown exceptions such as a SecurityException.
                        try {
                            forceUpdateFile.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        chkSelfUpdateAction(mContext);
                    }
                } else {
                    try {
                        forceUpdateFile.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    chkSelfUpdateAction(mContext);
                }
            } else {
                try {
                    forceUpdateFile.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                chkSelfUpdateAction(mContext);
            }
        } else if (updateFile.isFile() && updateFile.exists()) {
            final PackageManager packageManager = mContext.getPackageManager();
            PackageInfo info = packageManager.getPackageArchiveInfo(FileUtils.getUpdateApkPath(mContext, false), PackageManager.GET_ACTIVITIES);

            if (null != info) {
                final int apkVersionCode = info.versionCode;
                final int curVersionCode = PackageUtils.getSelfVersionCode(mContext);
                final String apkPackageName = info.packageName;
                final String curPackageName = mContext.getPackageName();

                if (apkPackageName.equalsIgnoreCase(curPackageName)) {
                    if (apkVersionCode > curVersionCode) {
                        // Unlike the forced case, the user can decline. Yes installs and ends
                        // loading with false; No deletes the cached APK and falls back to the
                        // server check.
                        final ConfirmDialog dialog = new ConfirmDialog(mContext, mContext.getText(R.string.text_plz_confirm).toString(), mContext.getText(R.string.text_install_update_confirm).toString());
                        dialog.setOnYesButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PackageUtils.installPackage(mContext,
                                        FileUtils.getUpdateApkPath(mContext, false));

                                dialog.dismiss();

                                if (mLoadCallback != null) {
                                    mLoadCallback.onLoadEnd(false);
                                }
                            }
                        });
                        dialog.setOnNoButtonClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                try {
                                    updateFile.delete();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // The server check that follows can prompt for the same update
                                // again, subject to the daily date rule.
                                chkSelfUpdateAction(mContext);
                            }

                        });

                        // Fires right after the dialog is set up, before the user chooses. If the
                        // user picks No, the later server reply calls onComplete again.
                        if (null != listener) {
                            listener.onComplete();
                        }
                    } else {
                        try {
                            updateFile.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        chkSelfUpdateAction(mContext);
                    }
                } else {
                    try {
                        updateFile.delete();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    chkSelfUpdateAction(mContext);
                }
            } else {
                try {
                    updateFile.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                chkSelfUpdateAction(mContext);
            }
        } else {
            chkSelfUpdateAction(mContext);
        }
    }

    private void chkSelfUpdateAction(final Context context) {
        // The channel type and secret from BuildConfig form the request; the reply arrives
        // asynchronously through the listener below.
        UpdateAction action = UpdateAction.newInstance(BuildConfig.CHANNEL_TYPE, BuildConfig.APP_SECRET);

        ApiUtils.postAsync(context, action, new OnResponseListener<UpdateResponse>() {
            @Override
            public void onSucceed(UpdateResponse entity, ProtocolResponse response) {

                // Notified for every successful reply, including a null entity, before any
                // branching.
                if (listener != null) {
                    listener.onComplete();
                }

                // A null entity ends loading with false and leaves the stored check date
                // unchanged.
                if (entity == null) {
                    if (mLoadCallback != null) {
                        mLoadCallback.onLoadEnd(false);
                    }
                } else {
                    String downurl = entity.downurl;
                    int status = entity.status;
                    int version = entity.version;
                    String versionname = entity.versionname;
                    long updateSize = entity.softsize;
                    String softInfo = entity.softinfo;

                    // A status that is none of the three Constant values still records the date
                    // below, but calls neither callback.
                    if (status != Constant.UPDATE_STATUS_NOUPDATE) {
                        long availaleSize = FileUtils.getAvailaleSize();

                        // softsize is compared directly with the free space that FileUtils
                        // reports.
                        if (updateSize > availaleSize) {
                            // The only button kills the process, so a forced update that can't fit
                            // stops the app instead of letting it continue.
                            if (status == Constant.UPDATE_STATUS_FORCEUPDATE) {
                                AlertDialog dialog = new AlertDialog(context, context.getString(R.string.text_new_update), context.getString(R.string.download_need_more_space), false);
                                dialog.btnYesOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                });
                            } else if (status == Constant.UPDATE_STATUS_NORMALUPDATE) {
                                // A normal update that doesn't fit ends loading and shows a toast;
                                // no dialog is built.
                                if (mLoadCallback != null) {
                                    mLoadCallback.onLoadEnd(false);
                                }

                                ToastUtils.show(context, R.string.download_need_more_space);
                            }
                        } else {
                            if (status == Constant.UPDATE_STATUS_FORCEUPDATE) {
                                // The title and content built here are ignored by
                                // createForceUpdateDialog, which rebuilds them from the entity.
                                // mLoadCallback is not called on this path.
                                createForceUpdateDialog(context, context.getText(R.string.text_new_update).toString(), String.format(context.getString(R.string.text_force_update), versionname), entity);
                            } else if (status == Constant.UPDATE_STATUS_NORMALUPDATE) {
                                // This default date makes isToday false, so the prompt appears
                                // when the limit is ignored or no date has been stored yet.
                                // Example: a stored date equal to today skips the prompt and ends
                                // loading with false.
                                String date = "2000-01-01";

                                if (!mIgnoreDateLimit) {
                                    date = (String) AppConfig.get(AppConfig.AUTO_UPDATE_CHECK_DATE_PREFERENCES, "2000-01-01");
                                }

                                if (!DateUtils.isToday(date)) {
                                    final NormalUpdateDialog dialog = new NormalUpdateDialog(context, context.getString(R.string.text_new_update), String.format(context.getString(R.string.text_update), versionname), softInfo);
                                    dialog.setBtnYesText(context.getString(R.string.text_update_now));
                                    dialog.setBtnNoText(context.getString(R.string.text_update_later));
                                    dialog.btnYesOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Removes any earlier cache file, then downloads into
                                            // the cache path with the forced flag false.
                                            cleanUpdateCache(context);

                                            UpdateDownloader downloader = new UpdateDownloader(context,
                                                    downurl,
                                                    getCachePath(context),
                                                    false);
                                            downloader.start();

                                            // Loading is reported as ended as soon as the download
                                            // starts, not when it finishes.
                                            if (mLoadCallback != null) {
                                                mLoadCallback.onLoadEnd(false);
                                            }

                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.btnNoOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (mLoadCallback != null) {
                                                mLoadCallback.onLoadEnd(false);
                                            }

                                            dialog.dismiss();
                                        }
                                    });
                                } else {
                                    if (mLoadCallback != null) {
                                        mLoadCallback.onLoadEnd(false);
                                    }
                                }
                            }
                        }
                    } else {
                        if (mLoadCallback != null) {
                            // Example: server version 10 and installed 11 gives onLoadEnd(true);
                            // 11 and 11 gives false.
                            if (version < PackageUtils.getSelfVersionCode(mContext)) {
                                mLoadCallback.onLoadEnd(true);
                            } else {
                                mLoadCallback.onLoadEnd(false);
                            }
                        }

                        // The toast appears only when the date limit is ignored; other checks stay
                        // silent.
                        if (mIgnoreDateLimit) {
                            ToastUtils.show(mContext, mContext.getString(R.string.text_no_update));
                        }
                    }

                    // Recorded after every non-null reply, even when the prompt was suppressed.
                    // This stored date is what limits normal prompts to one per day.
                    String today = DateUtils.getCurrentDate();
                    AppConfig.set(AppConfig.AUTO_UPDATE_CHECK_DATE_PREFERENCES, today);
                }
            }

            @Override
            public void onError(UpdateResponse entity, ProtocolResponse response, ResultCode resultCode) {
                // A failed request ends loading with false. It does not notify the listener or
                // record the date.
                if (mLoadCallback != null) {
                    mLoadCallback.onLoadEnd(false);
                }
            }

            @Override
            public void onFinish(ProtocolRequest request, ProtocolResponse response) {
            }
        });
    }

    /**
     * The title and content parameters are unused. Passing this as the DownloaderListener routes
     * download events to onFail and the other callbacks below.
     */
    private ForceUpdateDialog createForceUpdateDialog(Context context, String title, String content, UpdateResponse uRes) {
        forceUpdateDialog = new ForceUpdateDialog(context, context.getText(R.string.text_new_update).toString(), String.format(context.getString(R.string.text_force_update), uRes.versionname), uRes, this);

        return forceUpdateDialog;
    }

    /**
     * Static, so they are shared by all instances. Pending anonymous listeners read them when they
     * fire, so a later instance() or chkSelfUpdate call changes what earlier callbacks use.
     */
    private static LoadCallback mLoadCallback;
    private static boolean mIgnoreDateLimit = false;
    private static Context mContext;

    /**
     * The boolean picks the forced or normal APK path, the same split chkSelfUpdate uses.
     */
    public static String getApkPath(Context context, boolean isForceUpdate) {
        return FileUtils.getUpdateApkPath(context, isForceUpdate);
    }

    public static String getCachePath(Context context) {
        return FileUtils.getUpdateCachePath(context);
    }

    /**
     * Deletes only when the cache path is a regular file; a directory there is left in place.
     */
    public static void cleanUpdateCache(Context context) {
        String updateCache = FileUtils.getUpdateCachePath(context);
        File file = new File(updateCache);

        if (file.isFile() && file.exists()) {
            FileUtils.deleteFile(updateCache);
        }
    }

    /**
     * The start, progress, success and end events need no handling here.
     */
    @Override
    public void onPreDownload() {

    }

    @Override
    public void onDownload(long rcvSize, long fileSize) {

    }

    @Override
    public void onSuccess() {
    }

    /**
     * Acts only after a forced-update dialog was created. A failed forced download leaves the user
     * just one button, which kills the process; it uses the static context.
     */
    @Override
    public void onFail() {
        if (forceUpdateDialog != null) {
            AlertDialog dialog = new AlertDialog(mContext, mContext.getString(R.string.text_new_update), mContext.getString(R.string.download_failure), false);
            dialog.btnYesOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }
    }

    @Override
    public void onPostDownload() {
    }

    /**
     * Notified once an update check reaches an installable APK or a server reply, as described at
     * the listener field.
     */
    public interface CallbackListener {
        void onComplete();
    }
}
