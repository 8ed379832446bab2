/*
 * Signals a timeout while connecting. Because it extends OPROARTSAPIConnectionException, a handler
 * can catch it alone or together with other connection failures, and its protected constructors
 * limit creation to package code and subclasses.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 接続時タイムアウトを表す例外になります。<br>
 *
 */
public class OPROARTSAPIConnectTimeoutException extends OPROARTSAPIConnectionException{

	private static final long serialVersionUID = 4835467642950120282L;

	protected OPROARTSAPIConnectTimeoutException(){
		super();
	}

	protected OPROARTSAPIConnectTimeoutException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSAPIConnectTimeoutException(String Message){
		super(Message);
	}

	protected OPROARTSAPIConnectTimeoutException(Throwable cause){
		super(cause);
	}
}
