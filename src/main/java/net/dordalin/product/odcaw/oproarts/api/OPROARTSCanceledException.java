/*
 * Extends OPROARTSException to mark a canceled request. Its constructors are protected, so only
 * package code or subclasses create it.
 */
package net.dordalin.product.odcaw.oproarts.api;

public class OPROARTSCanceledException extends OPROARTSException{

	private static final long serialVersionUID = 1L;

	protected OPROARTSCanceledException(){
		super();
	}

	protected OPROARTSCanceledException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSCanceledException(String Message){
		super(Message);
	}

	protected OPROARTSCanceledException(Throwable cause){
		super(cause);
	}
}
