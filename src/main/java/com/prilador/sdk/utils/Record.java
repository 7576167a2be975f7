/*
 * A mutable bean with one getter and setter per stored value and no validation. Callers copy
 * values between it and table_records themselves.
 */
package com.prilador.sdk.utils;

import com.prilador.sdk.DeviceInfo;

/**
 * One APK download, a row of table_records (DbProvider): where it comes from, the app it brings,
 * where it is saved and the trackers it reports. A new record is of today (dayOfYear), so today's
 * unfinished downloads are found again.
 */
public class Record {
    /**
     * The row's autoincrement _id; it stays 0 until it is set after an insert or a read.
     */
    private long id;
    private String url;
    private String pkgName;
    private String filePath;
    private String cname;
    private String iaction;
    /**
     * Stored in the table's md5 column.
     */
    private String apkmd5;
    /**
     * Tracker strings, each kept as one TEXT value in the column of the same name.
     */
    private String downsucc;
    private String installsucc;
    private String appactive;
    /**
     * sin and rpt are INTEGER columns that default to 0, the same value these fields hold before a
     * setter runs.
     */
    private int sin;
    private int rpt;
    /**
     * Set to today at construction. A Record rebuilt from a stored row keeps today's value unless
     * setDayofyear is called with the stored day.
     */
    private int dayofyear = DeviceInfo.getToday();
    /**
     * Maps to the deltimes column. Like reportTasksFlag, it can be set but has no getter in this
     * class.
     */
    private int delTimes;
    private String appname;
    private String appicon;
    /**
     * No column in table_records matches this field, so its value lives only in memory.
     */
    private int reportTasksFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getIaction() {
        return iaction;
    }

    public void setIaction(String iaction) {
        this.iaction = iaction;
    }

    public String getApkmd5() {
        return apkmd5;
    }

    public void setApkmd5(String apkmd5) {
        this.apkmd5 = apkmd5;
    }

    public String getDownsucc() {
        return downsucc;
    }

    public void setDownsucc(String downsucc) {
        this.downsucc = downsucc;
    }

    public String getInstallsucc() {
        return installsucc;
    }

    public void setInstallsucc(String installsucc) {
        this.installsucc = installsucc;
    }

    public String getAppactive() {
        return appactive;
    }

    public void setAppactive(String appactive) {
        this.appactive = appactive;
    }

    public int getSin() {
        return sin;
    }

    public void setSin(int sin) {
        this.sin = sin;
    }

    public int getRpt() {
        return rpt;
    }

    public void setRpt(int rpt) {
        this.rpt = rpt;
    }

    public int getDayofyear() {
        return dayofyear;
    }

    public void setDayofyear(int dayofyear) {
        this.dayofyear = dayofyear;
    }

    public void setDelTimes(int delTimes) {
        this.delTimes = delTimes;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppicon() {
        return appicon;
    }

    public void setAppicon(String appicon) {
        this.appicon = appicon;
    }

    public void setReportTasksFlag(int reportTasksFlag) {
        this.reportTasksFlag = reportTasksFlag;
    }

    @Override
    public String toString() {
        // Covers only the id, url, package, path, day and delete count; the trackers and the app
        // name and icon are left out.
        return "Record{id=" + id + ", url=" + url + ", pkgName=" + pkgName + ", filePath=" + filePath
                + ", dayOfYear=" + dayofyear + ", delTimes=" + delTimes + "}";
    }
}
