package com.tencent.ttpic;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ttpic.logic.db.BannerRow;
import com.tencent.ttpic.logic.db.BuckleHistoryRow;
import com.tencent.ttpic.logic.db.CategoryRow;
import com.tencent.ttpic.logic.db.MaterialMetaData;
import com.tencent.ttpic.logic.db.OpDetailMetaData;
import com.tencent.ttpic.logic.db.OpMetaData;
import com.tencent.ttpic.util.AppContext;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric (README: "Start the app"): the Application with its provider,
 * then prints the provider's tables.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        ContentResolver resolver = AppContext.getContext().getContentResolver();
        for (Uri uri : new Uri[] {MaterialMetaData.CONTENT_URI, CategoryRow.CONTENT_URI, BannerRow.CONTENT_URI,
                OpMetaData.CONTENT_URI, OpDetailMetaData.CONTENT_URI, BuckleHistoryRow.CONTENT_URI}) {
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                System.out.println(uri + " " + Arrays.toString(c.getColumnNames()) + " rows=" + c.getCount());
            }
        }
    }
}
