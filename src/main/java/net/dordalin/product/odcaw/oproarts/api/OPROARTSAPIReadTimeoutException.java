/*
 * Signals a timeout while receiving the response. Like the connect-timeout exception it extends
 * OPROARTSAPIConnectionException, so one catch of that parent handles both timeout kinds.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 受信時のタイムアウトを表す例外になります。<br>
 *
 */
public class OPROARTSAPIReadTimeoutException extends OPROARTSAPIConnectionException{

	private static final long serialVersionUID = 8481403316958342644L;

	protected OPROARTSAPIReadTimeoutException(){
		super();
	}

	protected OPROARTSAPIReadTimeoutException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSAPIReadTimeoutException(String Message){
		super(Message);
	}

	protected OPROARTSAPIReadTimeoutException(Throwable cause){
		super(cause);
	}
}
