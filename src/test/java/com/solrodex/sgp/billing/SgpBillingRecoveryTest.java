/*
 * Runs SgpBillingRecovery under Robolectric against a local receipt server on port 18080, seeding
 * the sgp_pf preferences and checking the callback code, what the server received, what stays
 * stored and which dialog appeared. The server keeps each non-empty receipt and answers 200, and
 * refuses an empty one with 400.
 */
package com.solrodex.sgp.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pf.PfServer;

@RunWith(RobolectricTestRunner.class)
public class SgpBillingRecoveryTest {
    SgpBaseActivity activity = Robolectric.buildActivity(SgpBaseActivity.class).setup().get();
    SharedPreferences prefs = activity.getSharedPreferences("sgp_pf", 0);
    Integer code;

    @BeforeClass
    public static void startServer() throws Exception {
        PfServer.start(18080);
    }

    /**
     * Stores the receipt unless it is null and starts recovery, then alternates idling the main
     * looper and sleeping for up to 200 rounds of 10 ms, about two seconds, so the reply posted
     * from the background thread can arrive; returns null if no callback came.
     */
    Integer recover(String receipt) throws Exception {
        if (receipt != null) {
            prefs.edit().putString("receipt", receipt).commit();
        }
        new SgpBillingRecovery(activity).start(c -> code = c);
        for (int i = 0; i < 200 && code == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return code;
    }

    @Test
    public void storedReceiptIsSent() throws Exception {
        assertEquals(-1, (int) recover("receipt-1"));
        assertTrue(PfServer.receipts.contains("receipt-1"));
        assertNull(prefs.getString("receipt", null));
        var dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.SGP_MSG_INFO_NOT_SEND_RECEIPT), shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyReceiptIsRefusedAndKept() throws Exception {
        // The empty string is still stored, so the server answers 400 and the receipt is kept.
        assertEquals(400, (int) recover(""));
        assertEquals("", prefs.getString("receipt", null));
    }

    @Test
    public void nothingStoredShowsNoDialogAndNoCallback() throws Exception {
        assertNull(recover(null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
