package net.dordalin.product.odcaw.oproarts.api;

/**
 * リクエスト要求サイズが大きすぎることを表す例外になります。<br>
 *
 */
public class OPROARTSRequestTooLargeException extends OPROARTSException {
	private static final long serialVersionUID = -6784060117692746647L;

	protected OPROARTSRequestTooLargeException(){
		super();
	}

	protected OPROARTSRequestTooLargeException(String message,Throwable cause){
		super(message,cause);
	}

	protected OPROARTSRequestTooLargeException(String message){
		super(message);
	}

	protected OPROARTSRequestTooLargeException(Throwable cause){
		super(cause);
	}
}
