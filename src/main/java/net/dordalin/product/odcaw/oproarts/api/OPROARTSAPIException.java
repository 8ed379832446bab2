/*
 * Root checked exception for failures in client-side sending and saving. It is separate from
 * OPROARTSException, so catching one of the two never catches the other.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * OPROARTSに送信時のクライアント処理で発生した例外の基底クラスになります。<br>
 *
 */
public class OPROARTSAPIException extends Exception{

	private static final long serialVersionUID = 7091394965744927399L;

	protected OPROARTSAPIException(){
		super();
	}

	protected OPROARTSAPIException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSAPIException(String Message){
		super(Message);
	}

	protected OPROARTSAPIException(Throwable cause){
		super(cause);
	}
}
