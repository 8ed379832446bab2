/*
 * Signals that the request itself was rejected as invalid. Like its siblings it extends
 * OPROARTSException and has only protected constructors that pass arguments straight to the
 * parent.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * リクエストに問題があることを表す例外になります。<br>
 *
 */
public class OPROARTSIllegalRequestException extends OPROARTSException {
	private static final long serialVersionUID = -5350523775476851009L;

	protected OPROARTSIllegalRequestException(){
		super();
	}

	protected OPROARTSIllegalRequestException(String message,Throwable cause){
		super(message,cause);
	}

	protected OPROARTSIllegalRequestException(String message){
		super(message);
	}

	protected OPROARTSIllegalRequestException(Throwable cause){
		super(cause);
	}
}
