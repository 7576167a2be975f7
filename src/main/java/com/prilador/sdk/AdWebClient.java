/*
 * A WebViewClient that treats every non-blank page start in an ad web view as an ad click. First
 * it sends the click reports. Then, for http and https URLs, it either stores a download record
 * and starts DownloadService for an APK link, or opens AdActivity with the landing URL and
 * tracking lists. onPageFinished forwards to the listener, which AdView uses to show the loaded
 * ad. setAdEntity must be called before a page starts, because onPageStarted reads its fields.
 */
package com.prilador.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

public class AdWebClient extends WebViewClient {

    /**
     * May be null, in which case page events are not forwarded.
     */
    public WebViewListener callback;
    private Context context;
    private AdEntity entity;

    public void setContext(Context context){this.context = context;}
    public void setAdEntity(AdEntity entity){this.entity = entity;}

    public AdWebClient(Context context) {
        this.context = context;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null)
            callback.onWebViewLoadFinish(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        SDKLog.e("AdWebClient onPageStarted", " " + url);
        // A blank page is not treated as a click, so it sends no report and calls no callback.
        if (url.equals("about:blank"))
            return;
        if (callback != null)
            callback.onPageStarted();
        try {
            // Sends the entity's click tracking list with report type 524, and keeps that list in
            // the shared Constants.click_send.
            new ReportRule.Builder().arrayList(entity.click).sendTypeId(524).build().sendReportTrack();
            Constants.click_send = entity.click;
            Uri uri = Uri.parse(url);
            SDKLog.e("AdWebClient onPageStarted " +uri.getPath(), uri.getScheme() + " " + url);
            // A URL without a scheme makes getScheme return null and throws, which the outer catch
            // absorbs. Schemes other than http and https get only the click report.
            String scheme = uri.getScheme().toLowerCase();
            if(scheme.equals("http") || scheme.equals("https")){
                String path = uri.getPath().toLowerCase();
                if (path.endsWith(".apk") || Utils.isAPK(url)) {
                    // The record is inserted first so its database id can be passed to the service
                    // as "id".
                    long id = insertDownloadRecord(context, entity);
                    Intent it = new Intent(context.getApplicationContext(), DownloadService.class);
                    it.putExtra("action", "b");
                    //开始下载
                    it.putExtra("id", id);
                    it.putExtra("dtimes", entity.dtimes);
                    context.getApplicationContext().startService(it);
                    try{
                        // If the service is still not found running, the same start request is
                        // sent again; failures here are only logged, so the toast is still shown.
                        if(!Utils.isServiceExisted(context, DownloadService.class.getName())){
                            Intent itOld = new Intent(context.getApplicationContext(), DownloadService.class);
                            itOld.putExtra("action", "b");
                            itOld.putExtra("id", id);
                            itOld.putExtra("dtimes", entity.dtimes);
                            context.getApplicationContext().startService(itOld);
                        }
                    }
                    catch (Throwable e1){
                        Log.d(this.getClass().getName(), "start download err.", e1);
                    }
                    Utils.showToast(context, "正在下载中...请稍候!");
                }
                else{
                    //AdActivity
                    Intent i = new Intent(context, AdActivity.class);
                    // Optional extras are added only when non-empty; the landing URL, st and
                    // dtimes are always passed.
                    i.putExtra("st", entity.st);
                    i.putExtra("url", url);
                    if (!TextUtils.isEmpty(entity.dplink))
                        i.putExtra("dplink", entity.dplink);
                    if(!entity.downsucc.isEmpty()){
                        i.putExtra("downsucc ", entity.downsucc);
                    }
                    if(!entity.installsucc.isEmpty()){
                        i.putExtra("installsucc", entity.installsucc);
                    }
                    if(!entity.appactive.isEmpty()){
                        i.putExtra("appactive", entity.appactive);
                    }
                    if (entity.kt.size() > 0) {
                        i.putExtra("kt", entity.kt);
                    }
                    if(!Utils.stringIsEmpty(entity.ad_type)){
                        i.putExtra(ParserTags.ad_type, entity.ad_type);
                    }
                    i.putExtra("dtimes", entity.dtimes);
                    context.startActivity(i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load every URL itself, so each navigation reaches
        // onPageStarted.
        return false;
    }

    /**
     * 存储下载记录
     * */
    public long insertDownloadRecord(Context context, AdEntity entity) {
        // Builds a Record from the entity, with lists joined by Utils.list2String, and returns the
        // row id from DatabaseUtils.insertRecord. The install and activation lists are also kept
        // in AdStateStore under the landing URL, and errors there are ignored.
        Record r = new Record();
        r.setUrl(entity.lpg);
        r.setPkgName(entity.pkg);
        r.setCname(Utils.list2String(entity.cname));
        r.setIaction(entity.iaction);
        r.setDownsucc(Utils.list2String(entity.downsucc));
        try {
            if(!Utils.stringIsEmpty(Utils.list2String(entity.installsucc))){
                AdStateStore.getInstance(context).saveInstallsucc(r.getUrl(), Utils.list2String(entity.installsucc));
                r.setInstallsucc(Utils.list2String(entity.installsucc));
            }
            if(!Utils.stringIsEmpty(Utils.list2String(entity.appactive))){
                AdStateStore.getInstance(context).saveAppactive(r.getUrl(), Utils.list2String(entity.appactive));
                r.setAppactive(Utils.list2String(entity.appactive));
            }

        }catch(Throwable e){}
        r.setApkmd5(entity.md5);
        r.setSin(entity.sin);
        r.setRpt(entity.rpt);
        r.setAppname(entity.appname);
        r.setAppicon(entity.appicon);
        return DatabaseUtils.insertRecord(context, r);
    }
}
