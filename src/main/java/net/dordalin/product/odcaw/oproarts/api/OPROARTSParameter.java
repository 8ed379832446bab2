/*
 * Collects everything for one report request: credentials, output format, an ordered list of
 * templates, an ordered list of text and stream attachments, optional mail settings, PDF document
 * properties, a preview flag and extra REST parameters. Package code reads the live lists and map
 * through the protected getters while it builds the request. After a call, it stores the response
 * headers through setResponseInfo, which lastResponseInfo then returns. Positions in the template
 * and attachment lists follow the order of the add calls, and removing an entry shifts the later
 * ones down.
 */
package net.dordalin.product.odcaw.oproarts.api;

import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * OPROARTSAPIのリクエスト情報を保持し、OPROARTSとの通信も管理するクラスです。
 *
 * <p><b>※ 本クラスのメソッドはスレッドセーフではありません。<br>
 * 　本クラスのメソッドを複数スレッドから並行実行した場合、動作は保証されません。</b></p>
 *
 */
public class OPROARTSParameter{

	private String clientId=null;
	private String userId=null;
	private String password=null;
	/**
	 * Defaults to FORMAT_PDF; the no-argument constructor sets it again, so both constructors start
	 * the same.
	 */
	private int format=OPROARTSHandler.FORMAT_PDF;
	private boolean fontEmbedding=false;



	private final List<TemplateParameter> templateParameters = new ArrayList<TemplateParameter>();
	private final List<AttachedParameter> attachedParameters = new ArrayList<AttachedParameter>();
	private MailParameter mailParameter=null;
	private OPROARTSResponseInfo lastResponseInfo;

	// 帳票プロパティ
	private String documentTitle;
	private String documentAuthor;
	private String documentSubtitle;
	private String documentKeyword;
	private boolean preview = false;

	/**
	 * OPROARTSParameterを生成します。<br>
	 * 処理に必須のクライアント識別コード、ユーザーID、ユーザーパスワードを指定してください。
	 * @param CID クライアント識別コード
	 * @param UID ユーザーID
	 * @param UPW ユーザーパスワード
	 */
	public OPROARTSParameter(String CID,String UID,String UPW){
		// this() runs first, so the defaults are in place before the credentials are stored.
		this();
		setAuthentication(CID,UID,UPW);
	}

	/**
	 * インスタンスを生成します。<br>
	 * 処理に必須のクライアント識別コード、ユーザーID、ユーザーパスワードを別途指定する必要があります。
	 */
	public OPROARTSParameter(){
		// On a fresh instance the list is already empty and mailParameter is already null, so
		// these lines leave the initial state as it was.
		this.format=OPROARTSHandler.FORMAT_PDF;
		templateParameters.clear();
		mailParameter=null;
	}

	/**
	 * クライアント識別コード、ユーザーID、ユーザーパスワードを設定します。<br>
	 * @param CID クライアント識別コード
	 * @param UID ユーザーID
	 * @param UPW ユーザーパスワード
	 */
	public void setAuthentication(String CID,String UID,String UPW){
		// No check is made, so null or empty values are stored as given and show up only when a
		// request is built.
		this.clientId=CID;
		this.userId=UID;
		this.password=UPW;
	}

	/**
	 * 保存形式を指定します。<br>
	 * @param Format 保存形式
	 */
	public void setFormat(int Format){
		// Any int is accepted; nothing here compares it with the OPROARTSHandler format constants.
		this.format=Format;
	}

	/**
	 * 保存形式を返します。
	 * @return 保存形式を返します。
	 */
	public int getFormat(){
		return format;
	}

	/**
	 * テンプレート情報を追加します。<br>
	 * @return テンプレート情報
	 */
	public TemplateParameter addTemplate(){
		// The stored object is the one returned, so changes made to it after this call still reach
		// the request.
		TemplateParameter Template=new TemplateParameter();
		templateParameters.add(Template);
		return Template;
	}

	/**
	 * テンプレート情報を追加します。<br>
	 * @param TemplateName テンプレート名
	 * @return テンプレート情報
	 */
	public TemplateParameter addTemplate(String TemplateName){
		// The name is set before the template is appended, and a null name is kept as is.
		TemplateParameter Template=new TemplateParameter();
		Template.setName(TemplateName);
		templateParameters.add(Template);
		return Template;
	}

	/**
	 * テンプレート情報の(追加済)件数を返します。<br>
	 * @return テンプレート情報の(追加済)件数
	 * @see #addTemplate()
	 */
	public int sizeTemplate(){
		return templateParameters.size();
	}

	/**
	 * 指定位置のテンプレート情報を返します。（取得しても変更が可能です）<br>
	 * @param position 取得するテンプレート位置(位置=追加順）
	 * @return テンプレート情報
	 */
	public TemplateParameter templateAt(int position){
		// The list throws IndexOutOfBoundsException when the position is negative or not below
		// sizeTemplate().
		return templateParameters.get(position);
	}

	/**
	 * 指定位置のテンプレート情報を削除します。<br>
	 * @param position 削除するテンプレート位置(位置=追加順）
	 */
	public void removeTemplate(int position){
		// Later templates move down one place; for example, removing 0 out of three makes the
		// former position 1 the new 0.
		templateParameters.remove(position);
	}

	/**
	 * メール送信情報を設定します。<br>
	 * @param Mail メール送信情報
	 */
	public void setMail(MailParameter Mail){
		// Only the reference is kept, so later changes to Mail still apply, and passing null
		// removes the mail settings.
		this.mailParameter=Mail;
	}

	/**
	 * メール送信情報を返します。<br>
	 * @return メール送信情報
	 */
	public MailParameter getMail(){
		return this.mailParameter;
	}

	/**
	 * 添付ファイル情報を追加します。
	 * @return 添付ファイル
	 */
	public TextAttachedParameter addTextAttached(){
		// Text and stream attachments share one list, so positions count both kinds in add order;
		// for example, adding text and then a stream puts the text at 0 and the stream at 1.
		TextAttachedParameter txtAttached=new TextAttachedParameter();
		attachedParameters.add(txtAttached);
		return txtAttached;
	}
	
	public TextAttachedParameter addTextAttached(String text , String name, String charset){
		// This delegates to the no-argument overload, so the entry is appended before its content,
		// name and charset are filled in.
		TextAttachedParameter txtAttached=addTextAttached();
		txtAttached.setContent(text);
		txtAttached.setName(name);
		txtAttached.setCharset(charset);
		return txtAttached;
	}
	
	public TextAttachedParameter addTextAttached(Reader reader , String name, String charset){
		TextAttachedParameter txtAttached=addTextAttached();
		// Only the Reader is stored here; reading it is left to the code that builds the request.
		txtAttached.setContent(reader);
		txtAttached.setName(name);
		txtAttached.setCharset(charset);
		return txtAttached;
	}
	
	public StreamAttachedParameter addStreamAttached(){
		StreamAttachedParameter streamAttached=new StreamAttachedParameter();
		attachedParameters.add(streamAttached);
		return streamAttached;
	}
	
	public StreamAttachedParameter addStreamAttached(InputStream stream  , String name){
		StreamAttachedParameter streamAttached=addStreamAttached();
		// setContent wraps the stream in an OPROARTSHandler.Base64StreamHolder, which getContent
		// later unwraps.
		streamAttached.setContent(stream);
		streamAttached.setName(name);
		return streamAttached;
	}
	
	

	/**
	 * 追加済みの添付ファイル情報の件数を返します。
	 * @return 添付ファイル情報の件数
	 */
	public int sizeAttached(){
		return attachedParameters.size();
	}

	/**
	 * 指定位置の添付ファイル情報を削除します。<br>
	 * @param position 削除する添付ファイルの位置(位置=追加順）
	 */
	public void removeAttached(int position){
		// Entries after position shift down one, and text and stream entries are counted together.
		attachedParameters.remove(position);
	}

	/**
	 * 指定位置の添付ファイル情報を返します。（取得しても変更が可能です）<br>
	 * @param position 取得する添付ファイルの位置(位置=追加順）
	 * @return 添付ファイル情報
	 */
	public AttachedParameter attachedAt(int position){
		// The result is typed as the base class; the caller must check or cast it to reach the
		// text or stream content.
		return attachedParameters.get(position);
	}

	/**
	 * Returns the live list, so package code sees and can change the caller's attachments
	 * directly.
	 */
	protected List<AttachedParameter> getAttachedParameters(){
		return attachedParameters;
	}

	/**
	 * 展開時フォント埋め込みを行うかを設定します。
	 * @param fontEmbedding 展開時フォント埋め込みを行う場合はtrue
	 */
	public void setFontEmbedding(boolean fontEmbedding){
		this.fontEmbedding = fontEmbedding;
	}

	/**
	 * 展開時フォント埋め込みを行うか返します。
	 * @return 展開時フォント埋め込みを行う場合はtrue
	 */
	public boolean getFontEmbedding(){
		return fontEmbedding;
	}

	/**
	 * PDFのドキュメント情報プロパティの「TITLE」を取得します。
	 * @return PDFのドキュメント情報プロパティの「TITLE」
	 */
	public String getDocumentTitle() {
		return documentTitle;
	}

	/**
	 * PDFのドキュメント情報プロパティの「TITLE」を設定します。
	 * @param documentTitle 設定するPDFのドキュメント情報プロパティの「TITLE」
	 */
	public void setDocumentTitle(String documentTitle) {
		this.documentTitle = documentTitle;
	}

	/**
	 * PDFのドキュメント情報プロパティの「作者」を取得します。
	 * @return PDFのドキュメント情報プロパティの「作者」
	 */
	public String getDocumentAuthor() {
		return documentAuthor;
	}

	/**
	 * PDFのドキュメント情報プロパティの「作者」を設定します。
	 * @param documentAuthor 設定するPDFのドキュメント情報プロパティの「作者」
	 */
	public void setDocumentAuthor(String documentAuthor) {
		this.documentAuthor = documentAuthor;
	}

	/**
	 * PDFのドキュメント情報プロパティの「サブタイトル」を取得します。
	 * @return PDFのドキュメント情報プロパティの「サブタイトル」
	 */
	public String getDocumentSubtitle() {
		return documentSubtitle;
	}

	/**
	 * PDFのドキュメント情報プロパティの「サブタイトル」を設定します。
	 * @param documentSubtitle 設定するPDFのドキュメント情報プロパティの「サブタイトル」
	 */
	public void setDocumentSubtitle(String documentSubtitle) {
		this.documentSubtitle = documentSubtitle;
	}

	/**
	 * PDFのドキュメント情報プロパティの「キーワード」を取得します。
	 * @return PDFのドキュメント情報プロパティの「キーワード」
	 */
	public String getDocumentKeyword() {
		return documentKeyword;
	}

	/**
	 * PDFのドキュメント情報プロパティの「キーワード」を設定します。
	 * @param documentKeyword 設定するPDFのドキュメント情報プロパティの「キーワード」
	 */
	public void setDocumentKeyword(String documentKeyword) {
		this.documentKeyword = documentKeyword;
	}

	/**
	 * リクエスト時のパラメータにおいてプレビューを行うかを返します。
	 * 
	 * @return プレビューを行う場合は{@code true}
	 */
	public boolean getPreview() {
		return this.preview;
	}

	/**
	 * リクエスト時のパラメータにおいてプレビューを行うかを設定します。
	 * 
	 * @param preview プレビューを行う場合は{@code true}
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * OPROARTSから出力された前回の呼び出しのヘッダを取得します。
	 * @return ヘッダの内容
	 */
	public OPROARTSResponseInfo lastResponseInfo() {
		// Never returns null: before any response has been stored it returns the shared NULLINFO,
		// whose page count and length are -1 and whose content type is null.
		return lastResponseInfo != null ? lastResponseInfo : OPROARTSResponseInfo.NULLINFO;
	}

	protected void setResponseInfo(OPROARTSResponseInfo lastResponseInfo) {
		this.lastResponseInfo = lastResponseInfo;
	}

	protected String getCid(){
		return clientId;
	}

	protected String getUid(){
		return userId;
	}

	protected String getUpw(){
		return password;
	}

	protected List<TemplateParameter> getTemplateParameters(){
		return templateParameters;
	}

	/**
	 * LinkedHashMap keeps the parameters in insertion order when they are iterated.
	 */
	private final Map<String, String> additionalParams = new LinkedHashMap<String, String>();

	/**
	 * 帳票出力時に指定するREST-APIの追加パラメータを設定する
	 * 
	 * @param additionalParams REST-APIの追加パラメータ
	 */
	protected void setAdditionalParams(Map<String, String> additionalParams) {
		// Replaces rather than merges: old entries are dropped first, and null leaves the map
		// empty.
		this.additionalParams.clear();
		if (additionalParams != null) {
			this.additionalParams.putAll(additionalParams);
		}
	}

	/**
	 * 帳票出力時に指定するREST-APIの追加パラメータを取得する
	 * 
	 * @return REST-APIの追加パラメータ
	 */
	protected Map<String, String> additionalParams() {
		// Returns the live map, so changes made through it affect the next request.
		return this.additionalParams;
	}
}
