package com.prilador.sdk.basic;

import android.content.Context;
import android.text.TextUtils;

import com.prilador.sdk.html.HtmlPlaceholderReplacer;
import com.prilador.sdk.report.ReportRule;
import com.prilador.sdk.utils.AdStateStore;
import com.prilador.sdk.utils.AppUtils;
import com.prilador.sdk.utils.SDKLog;
import com.prilador.sdk.utils.Utils;

import java.text.SimpleDateFormat;

/**
 * The rules an ad request and an ad answer must pass, and the page placeholders of the banner.
 * Request rule: after noadnum failed requests in a row for a slot (3 until the ad server sends
 * its own), no request goes out until noadwait seconds (an hour until then) have passed since the
 * last failure. Package rule: an ad is shown only when none of its denypkg packages and all of
 * its havepkg packages (comma separated) are installed; when it is not, its ruleurl is reported.
 */
public class RuleManage implements HtmlPlaceholderReplacer {
    private static final int DEFAULT_NOADNUM = 3;
    private static final int DEFAULT_NOADWAIT = 3600;
    private static final RuleManage instance = new RuleManage();

    public static RuleManage getInstance() {
        return instance;
    }

    /** Whether a request for the slot may go out now (the request rule). */
    public boolean isSend(Context context, String slotId) {
        // Only these four slots are limited. Any other slot id may always send.
        String kind = "banner".equals(slotId) ? "b" : "splash".equals(slotId) ? "s"
                : "feed".equals(slotId) ? "n" : "video".equals(slotId) ? "v" : null;
        if (kind == null) {
            return true;
        }
        AdStateStore store = AdStateStore.getInstance(context);
        // The per-slot noadnum, 3 by default. A value of 0 or less turns the limit off.
        int limit = store.getNoadnum(slotId, DEFAULT_NOADNUM);
        // With limit 3, fail counts 0 to 2 send. At 3 or more the wait below applies.
        if (limit <= 0 || store.getFailCount(kind) < limit) {
            return true;
        }
        try {
            // A missing or unparsable fail time lets the request go. The time is read in the
            // device's time zone.
            long last = new SimpleDateFormat("yyyy-M-d HH:mm:ss").parse(store.getFailTime(kind)).getTime();
            // 1000L keeps the product in long. For example, 3600 s becomes 3,600,000 ms.
            return System.currentTimeMillis() - last >= store.getNoadwait(slotId, DEFAULT_NOADWAIT) * 1000L;
        } catch (Exception e) {
            return true;
        }
    }

    /** Whether the ad may be shown on this device (the package rule). */
    public boolean isValid(Context context, String denypkg, String havepkg, String ruleurl) {
        boolean valid = true;
        for (String pkg : TextUtils.split(denypkg == null ? "" : denypkg, ",")) {
            // &= goes on through the list, so every package is still looked up after one fails.
            valid &= !AppUtils.isPkgInstalled(context, pkg.trim());
        }
        for (String pkg : TextUtils.split(havepkg == null ? "" : havepkg, ",")) {
            // An empty entry, as in "a,,b" or a trailing comma, counts as met.
            valid &= Utils.stringIsEmpty(pkg) || AppUtils.isPkgInstalled(context, pkg.trim());
        }
        // Reports only when the rule fails and a ruleurl was given.
        if (!valid && !Utils.stringIsEmpty(ruleurl)) {
            SDKLog.d("package rule excludes the ad, reporting " + ruleurl);
            new ReportRule.Builder().url(ruleurl).sendTypeId(533).build().sendReportTrack();
        }
        return valid;
    }

    @Override
    public String changeCloseTiem(int closeTime, String html) {
        // With closeTime 0 or less the placeholder stays in the html as is.
        if (closeTime > 0 && html.contains("{_CLOSE-TIME_}")) {
            html = html.replace("{_CLOSE-TIME_}", "" + closeTime);
        }
        return html;
    }

    @Override
    public String changeAdLogo(String adLogo, String html) {
        // An empty adLogo leaves the placeholder in the html.
        if (!TextUtils.isEmpty(adLogo) && html.contains("{_AD-LOGO_}")) {
            html = html.replace("{_AD-LOGO_}", adLogo);
        }
        return html;
    }
}
