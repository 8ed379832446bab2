/*
 * Signals a request that failed because of a receive timeout. It sits under OPROARTSException,
 * apart from the connection-level OPROARTSAPIReadTimeoutException.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 受信時タイムアウト発生で要求が失敗したことを表す例外になります。<br>
 *
 */
public class OPROARTSTimeoutException extends OPROARTSException {

	private static final long serialVersionUID = 931595930439529826L;

	protected OPROARTSTimeoutException(){
		super();
	}

	protected OPROARTSTimeoutException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSTimeoutException(String Message){
		super(Message);
	}

	protected OPROARTSTimeoutException(Throwable cause){
		super(cause);
	}
}
