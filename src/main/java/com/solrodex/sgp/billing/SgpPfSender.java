/*
 * Posts the unsent receipt kept in the sgp_pf preferences to the SGP_PF_URL resource on a
 * background thread and reports the HTTP status on the main thread. The receipt is removed only
 * after a 200 reply, so any other outcome leaves it stored for a later send.
 */
package com.solrodex.sgp.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;

import java.net.HttpURLConnection;
import java.net.URL;

//
// プラットフォームへデータを送るクラス
//
public class SgpPfSender {
    // 未送信レシート（購入処理が書き込む）
    SharedPreferences prefs;

    // 送信先
    String url;

    public SgpPfSender(SgpBaseActivity _activity) {
        prefs = _activity.getSharedPreferences( "sgp_pf", Context.MODE_PRIVATE );
        url = _activity.getString( R.string.SGP_PF_URL );
    }

    // 未送信のレシート、なければnull
    public String checkUnsent(){
        return prefs.getString( "receipt", null );
    }

    // 別スレッドで送信し、結果をメインスレッドで返す
    public void send( OnPfSenderListener listener ){
        new Thread( () -> {
            // Stays -1 when no response arrives, since a connection failure, or a null receipt
            // whose getBytes throws, is caught below.
            int code = -1;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
                connection.setDoOutput( true );
                connection.getOutputStream().write( checkUnsent().getBytes( "UTF-8" ) );
                code = connection.getResponseCode();
            } catch( Exception e ){
            }
            if( code == HttpURLConnection.HTTP_OK ){
                prefs.edit().remove( "receipt" ).commit();
            }
            // Copied to an effectively final local because the lambda cannot capture code, which
            // is reassigned; a 400 reply, for example, gives onFinished(false, 400) and keeps the
            // receipt.
            int reason = code;
            new Handler( Looper.getMainLooper() ).post( () -> listener.onFinished( reason == HttpURLConnection.HTTP_OK, reason ) );
        }).start();
    }

    public static interface OnPfSenderListener {
        public void onFinished( boolean result, int reason );
    }
}
