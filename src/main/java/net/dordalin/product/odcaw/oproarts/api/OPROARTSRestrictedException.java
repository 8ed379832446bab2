/*
 * Signals that a usage limit was exceeded. It extends OPROARTSException, and its protected
 * constructors only pass arguments to the parent.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 使用制限超過を表す例外になります。
 * 
 */
public class OPROARTSRestrictedException extends OPROARTSException {

	private static final long serialVersionUID = 7091394965744927399L;

	protected OPROARTSRestrictedException() {
		super();
	}

	protected OPROARTSRestrictedException(String Message, Throwable cause) {
		super(Message, cause);
	}

	protected OPROARTSRestrictedException(String Message) {
		super(Message);
	}

	protected OPROARTSRestrictedException(Throwable cause) {
		super(cause);
	}
}
