/*
 * Signals that report output could not be written to a file. OPROARTSAPIFileSizeException extends
 * it to add the size details when the sizes disagree.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 帳票出力したファイルをファイルに保存できなかったことを表す例外になります。
 *
 */
public class OPROARTSAPISavingException extends OPROARTSAPIException{

	private static final long serialVersionUID = -3882078943344716386L;

	protected OPROARTSAPISavingException(){
		super();
	}

	protected OPROARTSAPISavingException(String Message,Throwable cause){
		super(Message,cause);
	}

	protected OPROARTSAPISavingException(String Message){
		super(Message);
	}

	protected OPROARTSAPISavingException(Throwable cause){
		super(cause);
	}
}
