/*
 * Exercises the download-record store in DatabaseUtils on Robolectric's database. It covers insert
 * and update by url and by id, lookups by url, id and package, and the two list queries. The steps
 * run in one test in order, since each relies on the rows the earlier ones left: record a is dated
 * today and record b the day before.
 */
package com.prilador.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.prilador.sdk.utils.DatabaseUtils;
import com.prilador.sdk.utils.Record;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
    /**
     * Gives each record an app name built from its url, so rows differ in every field the test
     * sets.
     */
    private static Record record(String url, String pkg, int rpt) {
        Record record = new Record();
        record.setUrl(url);
        record.setPkgName(pkg);
        record.setRpt(rpt);
        record.setAppname("App " + url);
        return record;
    }

    /**
     * Sorting the urls lets list results be compared whatever order the query returns them in.
     */
    private static ArrayList<String> urls(ArrayList<Record> records) {
        ArrayList<String> urls = new ArrayList<>();
        for (Record record : records) {
            urls.add(record.getUrl());
        }
        Collections.sort(urls);
        return urls;
    }

    @Test
    public void storesUpdatesAndFindsDownloadRecords() throws Exception {
        SdkTestSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        long a = DatabaseUtils.insertRecord(app, record("http://dl.example/a.apk", "com.example.a", 1));
        Record old = record("http://dl.example/b.apk", "com.example.b", 1);
        // Sets b to a day other than today: day 1 maps to 2, and any other day to the one before
        // it, so day 40 gives 39.
        old.setDayofyear(DeviceInfo.getToday() == 1 ? 2 : DeviceInfo.getToday() - 1);
        long b = DatabaseUtils.insertRecord(app, old);

        // the same url again updates the record, and an empty package keeps the stored one
        Record again = record("http://dl.example/a.apk", "", 0);
        again.setDownsucc("http://t.example/downsucc");
        // The update keeps the existing row, so the id returned is a's and not a new one.
        assertEquals(a, DatabaseUtils.insertRecord(app, again));
        Record byUrl = DatabaseUtils.getRecord(app, "http://dl.example/a.apk");
        assertEquals("com.example.a", byUrl.getPkgName());
        assertEquals("http://t.example/downsucc", byUrl.getDownsucc());
        assertEquals(0, byUrl.getRpt());

        // the download's file and the package read from it
        Record done = new Record();
        done.setFilePath("/sdcard/a.apk");
        done.setPkgName("com.example.real");
        // updateRecord returns the id it was passed. The url stays as stored, as the lookup by
        // package below shows.
        assertEquals(a, DatabaseUtils.updateRecord(app, done, a));
        assertEquals("/sdcard/a.apk", DatabaseUtils.getRecordById(app, a).getFilePath());
        assertEquals("http://dl.example/a.apk", DatabaseUtils.getRecordByPkg(app, "com.example.real").getUrl());
        // After the update, the old package name no longer finds the row, and an id with no row
        // gives null.
        assertNull(DatabaseUtils.getRecordByPkg(app, "com.example.a"));
        assertNull(DatabaseUtils.getRecordById(app, 99));

        // today's records, and those to report that were deleted at most twice
        assertEquals(Collections.singletonList("http://dl.example/a.apk"), urls(DatabaseUtils.getRecentRecords(app)));
        assertEquals(Collections.singletonList("http://dl.example/b.apk"), urls(DatabaseUtils.getRptRecord(app)));
        // A task id of 3 takes b out of the report list.
        DatabaseUtils.updateTaskid(app, b, 3);
        assertEquals(0, DatabaseUtils.getRptRecord(app).size());
        // Moving b to today makes both records recent.
        DatabaseUtils.updateDayOfYear(app, new ArrayList<>(Collections.singletonList(b)));
        assertEquals(2, DatabaseUtils.getRecentRecords(app).size());
    }
}
