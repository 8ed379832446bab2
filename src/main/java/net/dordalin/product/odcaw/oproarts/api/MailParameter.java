package net.dordalin.product.odcaw.oproarts.api;

import java.util.ArrayList;
import java.util.List;

/**
 * OPROARTSAPIのメール送信情報を保持するクラスです。<br>
 *
 */
public class  MailParameter{

	private String from=null;
	private String subject=null;
	private String body=null;
	private String attachName=null;
	private String replyTo=null;
	/**
	 * Defaults to false; it only changes the envelope sender when it is set on purpose.
	 */
	private boolean useFromForEnvelopeFrom = false;
	private List<String> toList = new ArrayList<String>();
	private List<String> ccList = new ArrayList<String>();
	private List<String> bccList = new ArrayList<String>();

	/**
	 * 送信元アドレスを設定します。
	 * @param From 送信元アドレス
	 */
	public void setFrom(String From){
		this.from=From;
	}

	/**
	 * 送信元アドレスを返します。
	 * @return 送信元アドレスを返します。
	 */
	public String getFrom(){
		return from;
	}

	/**
	 * 送信元アドレスをエンベロープ送信元として使用するかを設定します。
	 * @param setAsEnvelopeFrom メール送信時の"Mail"のパラメータにFromパラメータを使用するかどうかのフラグ。
	 */
	public void setUseFromForEnvelopeFrom(boolean setAsEnvelopeFrom){
		this.useFromForEnvelopeFrom = setAsEnvelopeFrom;
	}

	/**
	 * 送信元アドレスをエンベロープ送信元として使用するかを返します。
	 * @return 送信元アドレスをエンベロープ送信元として使用するかを返します。
	 */
	public boolean getUseFromForEnvelopeFrom(){
		return useFromForEnvelopeFrom;
	}

	/**
	 * 返信先アドレスを設定します。
	 * @param ReplyTo 返信先アドレス
	 */
	public void setReplyTo(String ReplyTo){
		this.replyTo=ReplyTo;
	}

	/**
	 * 返信先アドレスを返します。
	 * @return 返信先アドレスを返します。
	 */
	public String getReplyTo(){
		return replyTo;
	}

	/**
	 * 件名を設定します。
	 * @param Subject 件名
	 */
	public void setSubject(String Subject){
		this.subject=Subject;
	}

	/**
	 * 件名を返します。
	 * @return 件名を返します。
	 */
	public String getSubject(){
		return subject;
	}

	/**
	 * 本文を設定します。
	 * @param Body 本文
	 */
	public void setBody(String Body){
		this.body=Body;
	}

	/**
	 * 本文を返します。
	 * @return 本文を返します。
	 */
	public String getBody(){
		return body;
	}

	/**
	 * 添付ファイル名を設定します。
	 * @param Name 添付ファイル名
	 */
	public void setAttachName(String Name){
		this.attachName=Name;
	}

	/**
	 * 添付ファイル名を返します。
	 * @return 添付ファイル名。
	 */
	public String getAttachName(){
		return attachName;
	}

	/**
	 * TOを追加します。
	 * @param To 送信先アドレス
	 */
	public void addTo(String To){
		// No null or duplicate check is done, so the same address can be added more than once.
		toList.add(To);
	}

	/**
	 * TOの件数を返します。
	 * @return TOの件数を返します。
	 */
	public int sizeTo(){
		return toList.size();
	}

	/**
	 * TOの内容をクリアします。
	 */
	public void clearTo(){
		toList.clear();
	}

	/**
	 * 指定位置のTOを削除します。
	 * @param Position 削除位置
	 */
	public void removeTo(int Position){
		// Position is a zero-based index in add order; an index out of range throws
		// IndexOutOfBoundsException.
		toList.remove(Position);
	}

	/**
	 * CCを追加します。
	 * @param Cc 送信先アドレス
	 */
	public void addCc(String Cc){
		ccList.add(Cc);
	}

	/**
	 * CCの件数を返します。
	 * @return CCの件数を返します。
	 */
	public int sizeCc(){
		return ccList.size();
	}

	/**
	 * CCの内容をクリアします。
	 */
	public void clearCc(){
		ccList.clear();
	}

	/**
	 * 指定位置のCCを削除します。
	 * @param Position 削除位置
	 */
	public void removeCc(int Position){
		ccList.remove(Position);
	}

	/**
	 * BCCを追加します。
	 * @param Bcc 送信先アドレス
	 */
	public void addBcc(String Bcc){
		bccList.add(Bcc);
	}

	/**
	 * BCCの件数を返します。
	 * @return BCCの件数を返します。
	 */
	public int sizeBcc(){
		return bccList.size();
	}

	/**
	 * BCCの内容をクリアします。
	 */
	public void clearBcc(){
		bccList.clear();
	}

	/**
	 * 指定位置のBCCを削除します。
	 * @param Position 削除位置
	 */
	public void removeBcc(int Position){
		bccList.remove(Position);
	}

	/**
	 * Returns the live CC list, not a copy, so changes made by the caller show up in this object.
	 */
	protected List<String> getMccs(){
		return ccList;
	}

	/**
	 * Returns the live BCC list; changes made through it act on this object's recipients.
	 */
	protected List<String> getMbcs(){
		return bccList;
	}

	/**
	 * Returns the live TO list; addTo, removeTo and clearTo act on this same list.
	 */
	protected List<String> getMts(){
		return toList;
	}
};
