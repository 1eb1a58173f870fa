/*
 * Recovers purchases whose receipts were never sent. start creates and initializes a
 * SgpBillingUtility only when none is held, then requestProductList fetches products and, on code
 * 200, asks a new SgpPfSender for an unsent receipt. If one exists, a BillingSendHandler is posted
 * to resend it while a dialog shows the receipt. finish releases the utility and reports a result
 * code to the listener, and the callbacks share the activity, utility, sender, dialog and listener
 * fields.
 */
package com.solrodex.sgp.billing;

import android.app.AlertDialog;
import android.os.Handler;

import com.solrodex.sgp.R;
import com.solrodex.sgp.SgpBaseActivity;
import com.solrodex.sgp.SgpUtility;

//
// 購入復旧を行う為のクラス
//
public class SgpBillingRecovery {
    // 当インスタンスが立ち上がっているActivityクラス
    SgpBaseActivity activity = null;

    //　課金処理を扱うクラスのインスタンス
    SgpBillingUtility billingUtility = null;
    
    //　データを送るクラスのインスタンス
    SgpPfSender pfSender = null;
    
    // ダイアログ
    AlertDialog dialog = null;
    
    // コールバックリスナ
    private BillingRecoveryListener listener = null;
    
    //////////////////////////////////////////////////////////////////////////////
    // コンストラクタ
    public SgpBillingRecovery(SgpBaseActivity _activity) {
        activity = _activity;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    final void requestProductList(){
		// Guards a utility cleared by an earlier finish; without it the call below would throw
		// instead of reporting -1.
		if(billingUtility == null){
			finish( -1 );
			return;
		}

    	// 商品一覧の取得
        billingUtility.getProductList( new SgpBillingUtility.GetProductListListener(){
        	// コールバック
			public void onProductListReceived(int _resultCode, String _errorMsg) {
		        switch( _resultCode ){
		        case 200:
		        	// データ送信クラスを初期化
		        	pfSender = new SgpPfSender( activity );
		        	if(pfSender == null){
		    			finish( -1 );
		    			return;
		        	}
		        	
		        	//　未送信があれば送信
		        	String receipt = pfSender.checkUnsent();
		        	// A null receipt means nothing is pending; this case then breaks without
		        	// calling finish, so the listener gets no callback and the utility stays held.
		        	if(receipt != null){
		        		String message = activity.getString( R.string.SGP_MSG_INFO_NOT_SEND_RECEIPT );
		                // 送信開始とダイアログ表示
		                new Handler().postDelayed( new BillingSendHandler(), 10 );
		                try {
		                	dialog = SgpUtility.showDialog( activity, receipt, message );
			            } catch (Exception e){
			            	// ダイアログが表示できなくても送信は続行する
			            }
		        	}
	        		break;
	            default:
	            	// 失敗
	    			finish( -1 );
	            	break;
		        }
			}
    	});
    }
    
    //////////////////////////////////////////////////////////////////////////////
    private void finish( int resultCode ){
    	// Releasing and nulling the utility makes the next start build and initialize a fresh one.
    	if( billingUtility != null ){
    		billingUtility.release();
    	}
    	billingUtility = null;

    	// The listener is nulled after its call, so each listener set by start is notified at most
    	// once.
    	if( listener != null ){
    		listener.onRecoveryFinished(resultCode );
    	}
    	listener = null;
    }
    
    //////////////////////////////////////////////////////////////////////////////
    // start
    public void start( BillingRecoveryListener listener ){
    	this.listener = listener;
    		    	
    	// A utility left by a start that has not reached finish is reused without initializing
    	// again.
    	if( billingUtility == null ){
            billingUtility = new SgpBillingUtility( activity );
            if( billingUtility == null ){
    			finish( -1 );
    			return;
            }
            billingUtility.initialize( new SgpBillingUtility.InitListener(){
            	public void onInitFinished(int _resultCode, String _errorMsg) {
                    switch( _resultCode ){
                    case 200:
                    	// OK
                        requestProductList();
                    	break;
                    default:
            			finish( -1 );
                    	break;
                    }
                }
            } );
    	} else {
    		// 過去に一度でも接続を開始していれば、再インスタンス化しない
            requestProductList();
    	}
    }
	
	//////////////////////////////////////////////////////////////////////////////
	// 未送信データの送信
	class BillingSendHandler implements Runnable {
		/**
		 * Runs on the Handler's thread after the delay; a missing sender reports -1.
		 */
		public void run() {
        	if(pfSender == null){
    			finish( -1 );
    			return;
        	}
        	pfSender.send( new SgpPfSender.OnPfSenderListener(){
        		// コールバック
    			public void onFinished(boolean result, int reason) {
    		        // ダイアログ消去
    		        if( dialog != null ){
    		            try {
    		            	dialog.dismiss();
    		            } catch( Exception e ){
    		            }
    		        }
    		        // The field is cleared even when dismiss throws, so a stale dialog is never
    		        // dismissed twice.
    		        dialog = null;
    		        
    		        // Success reports -1, the same code as an unexpected error; only a failed send
    		        // passes its own reason code.
    		        if(result == true){
    		        	//成功
		    			finish( -1 );
    		        } else {
    		        	//失敗
		    			finish(reason );
    		        }
    			}
        	});
		}
    };
    
    
    //////////////////////////////////////////////////////////////////////////////
    // 購入復旧のコールバックリスナ
    public static interface BillingRecoveryListener {
        // 購入復旧のコールバック
    	/**
    	 * 購入復旧完了コールバック
    	 * 
    	 * @param resultCode 結果<br>
    	 *                   <table>
    	 *                   　<tr><td>-1</td><td>送信成功、または予期しないエラー</td></tr>
    	 *                   　<tr><td>その他</td><td>送信失敗時の理由</td></tr>
    	 *                   </table>
    	 */
        public void onRecoveryFinished( int resultCode );
    }
}
