/*
 * Opens the store page for a package. moveMarket reads the storekind meta-data value from the
 * running app's manifest and passes the matching store kind to updateToStore, which builds and
 * launches the intent for that store. A missing store app is reported with a toast rather than
 * thrown.
 */
package com.pelmera.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class SDStoreChecker
{

    private Context mContext = null;
    private String mPkgName = null;
    /**
     * One kind for each storekind value that moveMarket recognises.
     */
    private enum StoreKind
    {
        DOWNLOAD_GOOGLE, DOWNLOAD_T_STORE, DOWNLOAD_NAVER
    }

    public SDStoreChecker(final Context context, final String packageName)
    {
        this.mContext = context;
        this.mPkgName = packageName;
    }

    /**
     * Maps google_store, t_store and naver_store to a store kind, and any other value does
     * nothing. The meta-data comes from the calling app's own package, while the page opened is
     * for mPkgName. If the lookup throws, for example because the manifest has no meta-data and
     * metaData is null, it falls back to the Google Play page and shows a toast asking to check
     * the manifest.
     */
    public void moveMarket(final boolean moveNewTask)
    {
        try
        {
            PackageManager pm = this.mContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(this.mContext.getPackageName(), PackageManager.GET_META_DATA);
            String kStoreKind = info.metaData.getString("storekind");

            if(kStoreKind.equals("google_store"))
                this.updateToStore(StoreKind.DOWNLOAD_GOOGLE, moveNewTask);
            else if(kStoreKind.equals("t_store"))
                this.updateToStore(StoreKind.DOWNLOAD_T_STORE, moveNewTask);
            else if(kStoreKind.equals("naver_store"))
                this.updateToStore(StoreKind.DOWNLOAD_NAVER, moveNewTask);
        }
        catch (Exception e)
        {
            this.updateToStore(StoreKind.DOWNLOAD_GOOGLE, moveNewTask);
            Toast.makeText(this.mContext, "Manifest를 확인해보세요.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Each case catches its own failure and shows a not-installed toast, so nothing propagates
     * back to moveMarket.
     */
    private void updateToStore(final StoreKind storeKind, final boolean moveNewTask)
    {
        String appId = this.mPkgName;

        switch (storeKind)
        {
            case DOWNLOAD_GOOGLE:
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + appId));

                    // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the page. Without
                    // it the context must be an Activity, and a failed cast lands in the catch and
                    // shows the same not-installed toast.
                    if(moveNewTask)
                    {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.mContext.startActivity(intent);
                    }
                    else
                        ((Activity)this.mContext).startActivityForResult(intent, 0);
                }
                catch (Exception e)
                {
                    Toast.makeText(this.mContext, "구글 플레이 스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case DOWNLOAD_T_STORE:
            {
                try
                {
                    PackageManager manager = this.mContext.getPackageManager();
                    if(manager != null)
                    {
                        // A null launch intent means that store app's package is not installed.
                        // Otherwise the intent is pointed at the app's main class with a custom
                        // action and extras, and the URI extra carries PRODUCT_VIEW/<package>/0 as
                        // bytes.
                        Intent intent = manager.getLaunchIntentForPackage("com.skt.skaf.A000Z00040");
                        if(intent != null)
                        {
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            final ComponentName cName = new ComponentName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                            intent.setClassName(cName.getPackageName(), cName.getClassName());
                            intent.setAction("COLLAB_ACTION");
                            final String urlScheme = "PRODUCT_VIEW";
                            intent.putExtra("com.skt.skaf.COL.URI", (urlScheme + "/" + appId + "/" + 0).getBytes());
                            intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                            this.mContext.startActivity(intent);
                        }
                        else
                            Toast.makeText(this.mContext, "티스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Throwable e)
                {
                    Toast.makeText(this.mContext, "티스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                }
                break;
            }

            case DOWNLOAD_NAVER:
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // This case always starts in a new task, whatever moveNewTask says.
                    intent.setData(Uri.parse("appstore://store?packageName=" + appId));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
                catch (Exception e)
                {
                    Toast.makeText(this.mContext, "네이버 앱스토어가 설치되지 않았습니다.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

}
