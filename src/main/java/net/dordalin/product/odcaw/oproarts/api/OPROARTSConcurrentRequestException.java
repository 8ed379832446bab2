/*
 * Signals that overlapping requests were made through one session. It is an OPROARTSException, so
 * it is caught together with the other request-outcome failures of the client.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * Sessionを使用して多重リクエストが発生したことを表す例外になります。
 */
public class OPROARTSConcurrentRequestException extends OPROARTSException {

	private static final long serialVersionUID = -8695772633306341123L;

	protected OPROARTSConcurrentRequestException(){
		super();
	}

	protected OPROARTSConcurrentRequestException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSConcurrentRequestException(String Message){
		super(Message);
	}

	protected OPROARTSConcurrentRequestException(Throwable cause){
		super(cause);
	}
}
