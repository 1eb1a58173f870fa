/*
 * Wraps the store's billing service: initialize connects, getProductList queries products and
 * release disconnects, each answering its listener synchronously with 200 on success or 503 with a
 * message on failure.
 */
package com.solrodex.sgp.billing;

import com.solrodex.sgp.SgpBaseActivity;

import store.StoreBilling;

//
// 課金処理を扱うクラス
//
public class SgpBillingUtility {
    // ストアの課金サービス
    StoreBilling store = new StoreBilling();

    public SgpBillingUtility(SgpBaseActivity _activity) {
    }

    // 課金サービスへ接続
    public void initialize( InitListener listener ){
        if( store.connect() ){
            listener.onInitFinished( 200, null );
        } else {
            listener.onInitFinished( 503, "billing unavailable" );
        }
    }

    // 商品一覧の取得
    public void getProductList( GetProductListListener listener ){
        // queryProducts returns null unless connected, so calling this before initialize or after
        // release gives 503; only the code and message reach the listener, not the list.
        if( store.queryProducts() != null ){
            listener.onProductListReceived( 200, null );
        } else {
            listener.onProductListReceived( 503, "billing not connected" );
        }
    }

    // 切断
    public void release(){
        store.disconnect();
    }

    public static interface InitListener {
        public void onInitFinished( int _resultCode, String _errorMsg );
    }

    public static interface GetProductListListener {
        public void onProductListReceived( int _resultCode, String _errorMsg );
    }
}
