/*
 * Groups the connection failures of the client. The connect-timeout and read-timeout exceptions
 * extend it, so catching this type covers both, and it is itself an OPROARTSAPIException.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 接続時のエラーを表す例外になります。<br>
 *
 */
public class OPROARTSAPIConnectionException extends OPROARTSAPIException{

	private static final long serialVersionUID = -9166233948476671290L;

	protected OPROARTSAPIConnectionException(){
		super();
	}

	protected OPROARTSAPIConnectionException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSAPIConnectionException(String Message){
		super(Message);
	}

	protected OPROARTSAPIConnectionException(Throwable cause){
		super(cause);
	}
}
