/*
 * Signals that authentication with the given client ID, user ID or password was refused. It
 * extends OPROARTSException, and its constructors are protected.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * OPROARTSAPIの認証に失敗したことを表す例外になります。
 * 
 */
public class OPROARTSUnAuthorizedException extends OPROARTSException {

	private static final long serialVersionUID = 7091394965744927399L;

	protected OPROARTSUnAuthorizedException() {
		super();
	}

	protected OPROARTSUnAuthorizedException(String Message, Throwable cause) {
		super(Message, cause);
	}

	protected OPROARTSUnAuthorizedException(String Message) {
		super(Message);
	}

	protected OPROARTSUnAuthorizedException(Throwable cause) {
		super(cause);
	}
}
