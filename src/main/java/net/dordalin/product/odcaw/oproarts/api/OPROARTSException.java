/*
 * Root checked exception for request outcomes such as cancellation, timeout, refused
 * authentication or limits. It is distinct from the OPROARTSAPIException tree of connection and
 * saving failures.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * OPROARTSクライアントで発生した例外の基底クラスになります。<br>
 * 
 */
public class OPROARTSException extends Exception{

	private static final long serialVersionUID = 3162892679490270666L;

	protected OPROARTSException(){
		super();
	}

	protected OPROARTSException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSException(String Message){
		super(Message);
	}

	protected OPROARTSException(Throwable cause){
		super(cause);
	}
}
