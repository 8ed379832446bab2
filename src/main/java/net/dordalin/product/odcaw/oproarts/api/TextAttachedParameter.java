/*
 * Text attachment whose content is either a String or a Reader, stored unchanged. It also keeps a
 * charset name. Instances are created through OPROARTSParameter.addTextAttached, and getVerb gives
 * this kind's verb.
 */
package net.dordalin.product.odcaw.oproarts.api;

import java.io.Reader;

public class TextAttachedParameter extends AttachedParameter {

	/**
	 * Stored as given without checking, and null until setCharset is called.
	 */
	private String charset;
	private static final String VERB = "AC";

	protected TextAttachedParameter() {
		super();
	}
	
	public void setContent(String content) {
		super.setInnerContent(content);
	}

	public void setContent(Reader content) {
		super.setInnerContent(content);
	}

	/**
	 * Returns whichever String or Reader was set last, so callers must check its type before using
	 * it.
	 */
	public Object getContent() {
		return super.getInnerContent();
	}
	
	@Override
	public String getName() {
		return super.getName();
	}

	@Override
	public void setName(String Name) {
		super.setName(Name);
	}
	
	/**
	 * 添付テキストファイルの文字コードを指定します。<br>
	 * @param charset 文字コード
	 */
	public void setCharset(String charset){
		this.charset=charset;
	}

	/**
	 * 添付テキストファイルの文字コードを返します。
	 * @return 文字コード
	 */
	public String getCharset(){
		return charset;
	}
	
	@Override
	protected String getVerb() {
		return VERB;
	}

}
