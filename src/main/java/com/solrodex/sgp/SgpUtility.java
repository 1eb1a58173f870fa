/*
 * Shows an AlertDialog with the given title and message and returns it, so the caller can dismiss
 * it later.
 */
package com.solrodex.sgp;

import android.app.Activity;
import android.app.AlertDialog;

//
// 共通処理
//
public class SgpUtility {
    // ダイアログを表示して返す
    public static AlertDialog showDialog( Activity _activity, String _title, String _message ){
        return new AlertDialog.Builder( _activity ).setTitle( _title ).setMessage( _message ).show();
    }
}
