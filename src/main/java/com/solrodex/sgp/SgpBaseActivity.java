package com.solrodex.sgp;

import android.app.Activity;

//
// SGPを使うActivityの基底クラス
//
public class SgpBaseActivity extends Activity {
}
