/*
 * Sends report-generation requests to a remote report server over HTTP POST and then saves the
 * returned document, has the server mail it, or only checks the credentials. Each public entry
 * point first validates its OPROARTSParameter with checkParameter, and the saving entry points
 * also run checkSavable. process then turns the parameter into an OP code and form fields on a new
 * OPROARTSHTTPRequest. That request posts a UTF-8 URL-encoded body, follows 302/201/202 responses
 * with cookie-carrying GETs, and maps status codes of 400 and above to exceptions. Handler
 * settings (URL, proxy, timeouts, locale, UA detail, extra fields) are copied into a fresh request
 * on every call, and every call disconnects in a finally block.
 */
package net.dordalin.product.odcaw.oproarts.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.dordalin.product.odcaw.oproarts.misc.Base64;
import net.dordalin.product.odcaw.oproarts.misc.SimpleWriter;
import net.dordalin.product.odcaw.oproarts.misc.WriterURLEncoder;

/** 帳票出力Web公開API Java版<br>
 * 本クラスではOPROARTSParameterに指定されたパラメータに従って、OPRO-ARTSサーバーにPOST要求を行う。
 */
public class OPROARTSHandler {

  /** FormatにOPR形式を指定する場合に使用。 */
  public static final int FORMAT_OPR = 1;

  /** FormatにPDF形式を指定する場合に使用。 */
  public static final int FORMAT_PDF = 2;

  /** 作成ファイルの形式指定用(ODP)<br>ODP形式は直接印刷専用 */
  protected static final int FORMAT_ODP = 3;

  /** FormatにExcel形式（結合）を指定する場合に使用。 */
  public static final int FORMAT_EXCEL_MERGED = 4;

  /** FormatにExcel形式（結合, DCT）を指定する場合に使用。 */
  public static final int FORMAT_EXCEL_MERGED_DCT = 5;

  /** FormatにWord形式（結合, DCT）を指定する場合に使用。 */
  public static final int FORMAT_WORD_MERGED_DCT = 6;

  /** FormatにExcel形式（結合, DDO）を指定する場合に使用。 */
  public static final int FORMAT_EXCEL_MERGED_DDO = 7;

  /** FormatにWord形式（結合, DDO）を指定する場合に使用。 */
  public static final int FORMAT_WORD_MERGED_DDO = 8;

  /** 指定できるフォーマットの集合 */
  private static final int[] PUBLIC_FORMAT = new int[] {
      FORMAT_OPR, FORMAT_PDF, FORMAT_EXCEL_MERGED, FORMAT_EXCEL_MERGED_DCT, FORMAT_WORD_MERGED_DCT, FORMAT_EXCEL_MERGED_DDO, FORMAT_WORD_MERGED_DDO
  };

  /** 帳票ファイルを保存することを指定 */
  protected static final int MODE_DOWNLOAD = 1;

  /** 帳票ファイルをメール送信することを指定 */
  protected static final int MODE_MAIL = 2;

  /** 帳票をそのまま印刷することを指定 */
  protected static final int MODE_DIRECTPRINT = 4;

  /** APIが通信時に自身を識別するために使用する識別子 */
  protected static final String USERAGENT = "OPROARTSAPI:asyncable/2018.11.08";

  /** OPRO-ARTSサーバーのURLオブジェクト */
  private final URL url;

  /** OPRO-ARTSサーバーへのアクセスに際して使用するプロキシ設定値 */
  private final Proxy proxy;

  /** 特殊開発版向けの追加パラメータ */
  private final Map < String, String > additionalParams = new LinkedHashMap < String, String > ();

  /**
   * 特殊開発版向けの追加パラメータセット
   * 
   * @param value Map < String, String >
   */
  protected void setAdditionalParams ( Map < String, String > value ) {
    // Replaces the whole set rather than merging into it, and a null argument just clears it.
    // process sends these fields after all the standard ones, and the request map keeps one value
    // per name, so a key such as "OP" here replaces the value process built while keeping that
    // field's original position in the body.
    additionalParams.clear();
    if ( value != null ) {
      additionalParams.putAll ( value );
    }
  }

  /** UA情報の詳細部分(OS種別等) */
  private String uaDetail;

  /**
   * UA情報設定
   * 
   * @param value String
   */
  protected void setUaDetail ( String value ) {
    // Copied into each new request, where makeConnection appends it to the fixed User-Agent prefix
    // with a single space, but only when it is non-null and non-empty.
    uaDetail = value;
  }

  /**
   * コンストラクタ。<br>URL文字列を指定して本インスタンスを新規作成する。
   * 
   * @param url String URL
   */
  public OPROARTSHandler ( String url ) throws MalformedURLException {
    // A malformed string fails here with MalformedURLException, before any network access; no
    // proxy is set.
    this ( new URL ( url ) );
  }

  /**
   * コンストラクタ。<br>URLオブジェクトを指定して本インスタンスを新規作成する。
   * 
   * @param url URL
   */
  public OPROARTSHandler ( URL url ) {
    // With a null proxy, makeConnection uses url.openConnection() without a proxy argument.
    this ( url, null );
  }

  /**
   * コンストラクタ。<br>URLとProxyを指定して本インスタンスを新規作成する。
   * 
   * @param url  URL
   * @param proxy proxy
   */
  public OPROARTSHandler ( URL url, Proxy proxy ) {
    // Both values are final and shared by every call on this handler; each call builds its own
    // OPROARTSHTTPRequest from them.
    this.url = url;
    this.proxy = proxy;
  }

  /**
   * このHandlerで行う処理において、OPRO-ARTSサーバーから応答を受けた場合の文字列等を、どの言語/地域に基づいて出力するか
   */
  private Locale locale = null;

  /**
   * このHandlerで行う処理において、OPRO-ARTSサーバーから応答を受けた場合の文字列等を、どの言語/地域に基づいて出力するか<br/>nullの場合はJVMのデフォルト言語/地域となる
   * 
   * @param value
   *          このHandlerで行う処理において、OPRO-ARTSサーバーから応答を受けた場合の文字列等を、どの言語/地域に基づいて出力するか
   */
  public void setLocale ( Locale value ) {
    // In the shown code the locale only builds the Accept-Language header, which carries the
    // language part alone; for example, Locale.JAPAN sends "ja".
    this.locale = value;
  }

  /**
   * このHandlerで行う処理において、OPRO-ARTSサーバーから応答を受けた場合の文字列等を、どの言語/地域に基づいて出力するか<br/>null の場合はJVMのデフォルト言語/地域となる
   * 
   * @return このHandlerで行う処理において、OPRO-ARTSサーバーから応答を受けた場合の文字列等を、どの言語/地域に基づいて出力するか
   */
  public Locale getLocale () {
    return this.locale;
  }

  /**
   * OPRO-ARTSサーバーとのコネクションの接続タイムアウト時間
   */
  private int connectTimeout = 0;

  /**
   * OPRO-ARTSサーバーとのコネクションの読み込みタイムアウト時間
   */
  private int readTimeout = 0;

  /**
   * OPRO-ARTSサーバーとのコネクションの接続タイムアウト時間<BR>単位はミリ秒。<br>0の場合はタイムアウト無し
   * 
   * @param value コネクションの接続タイムアウト時間
   */
  public void setConnectTimeout ( int value ) {
    // Stored as given; the request constructor clamps negative values to 0, so -1 behaves like no
    // timeout. A timeout during connect() surfaces as OPROARTSAPIConnectTimeoutException.
    this.connectTimeout = value;
  }

  /**
   * OPRO-ARTSサーバーとのコネクションの接続タイムアウト時間<BR>単位はミリ秒。<br>0の場合はタイムアウト無し
   * 
   * @return コネクションの接続タイムアウト時間
   */
  public int getConnectTimeout () {
    return this.connectTimeout;
  }

  /**
   * OPRO-ARTSサーバーとのコネクションの読み込みタイムアウト時間<BR>単位はミリ秒。<br>0の場合はタイムアウト無し
   * 
   * @param value コネクションの読み込みタイムアウト時間
   */
  public void setReadTimeout ( int value ) {
    // Also clamped to 0 when negative. A SocketTimeoutException raised while reading the response
    // is rethrown as OPROARTSAPIReadTimeoutException.
    this.readTimeout = value;
  }

  /**
   * OPRO-ARTSサーバーとのコネクションの読み込みタイムアウト時間<BR>単位はミリ秒。<br>0の場合はタイムアウト無し
   * 
   * @return コネクションの読み込みタイムアウト時間
   */
  public int getReadTimeout () {
    return this.readTimeout;
  }

  /**
   * 保存されたドキュメントのサイズをチェックするかどうか<br>デフォルトはチェックしない<br>チェックする場合、実際に保存されたファイルのサイズがサーバーが応答したサイズと異なっていたらエラーを出す
   */
  private boolean checkSavedSize = false;

  /**
   * 保存されたドキュメントのサイズをチェックするかどうか<br>デフォルトは false
   * 
   * @param value 保存されたドキュメントのサイズをチェックするかどうか
   */
  public void setCheckSavedSize ( boolean value ) {
    // Read only on the download and direct-print path of process, after the file has been written.
    // The check is skipped when the response has no Content-Length (reported as -1).
    this.checkSavedSize = value;
  }

  /**
   * 保存されたドキュメントのサイズをチェックするかどうか<br>デフォルトは false
   * 
   * @return 保存されたドキュメントのサイズをチェックするかどうか
   */
  public boolean isCheckSavedSize () {
    return this.checkSavedSize;
  }

  /**
   * 帳票ファイルをOPRO-ARTSサーバーから取得し、ローカルPCに保存する指示を送信する
   * @param parameter OPROARTSParameter
   * @param dir String
   * @param name String
   * @return String
   * @exception OPROARTSUnAuthorizedException
   * @exception OPROARTSRestrictedException
   * @exception OPROARTSConcurrentRequestException
   * @exception OPROARTSIllegalRequestException
   * @exception OPROARTSRequestTooLargeException
   * @exception OPROARTSTimeoutException
   * @exception OPROARTSCanceledException
   * @exception OPROARTSException
   * @exception OPROARTSAPIConnectTimeoutException
   * @exception OPROARTSAPIReadTimeoutException
   * @exception OPROARTSAPIConnectionException
   * @exception OPROARTSAPISavingException
   * @exception OPROARTSAPIException
   */
  public String saveDocument ( OPROARTSParameter parameter, String dir, String name )
      throws OPROARTSUnAuthorizedException,
             OPROARTSRestrictedException,
             OPROARTSConcurrentRequestException,
             OPROARTSIllegalRequestException,
             OPROARTSRequestTooLargeException,
             OPROARTSTimeoutException,
             OPROARTSCanceledException,
             OPROARTSException,
             OPROARTSAPIConnectTimeoutException,
             OPROARTSAPIReadTimeoutException,
             OPROARTSAPIConnectionException,
             OPROARTSAPISavingException,
             OPROARTSAPIException {
    // Checks the template and the format but not the mail settings. Null dir or name become "" so
    // that checkSavable and the path building never see null. The returned path can carry an
    // extension taken from the server's file name instead of the format's own extension.
    checkParameter ( parameter, true, true, false );
    if ( dir == null ) {
      dir = "";
    }
    if ( name == null ) {
      name = "";
    }
    // Runs before any network call, so a bad target fails early. Note that it creates the
    // directory as a side effect even if the request later fails.
    checkSavable ( dir, name, parameter.getFormat() );
    return process ( parameter, MODE_DOWNLOAD, dir, name );
  }

  /**
   * 帳票ファイルをOPRO-ARTSサーバーから取得し、指定されたメールアドレス宛に添付してメール送信する指示を送信する。
   * @param parameter OPROARTSParameter
   * @exception OPROARTSUnAuthorizedException
   * @exception OPROARTSRestrictedException
   * @exception OPROARTSConcurrentRequestException
   * @exception OPROARTSIllegalRequestException
   * @exception OPROARTSRequestTooLargeException
   * @exception OPROARTSTimeoutException
   * @exception OPROARTSCanceledException
   * @exception OPROARTSException
   * @exception OPROARTSAPIConnectTimeoutException
   * @exception OPROARTSAPIReadTimeoutException
   * @exception OPROARTSAPIConnectionException
   * @exception OPROARTSAPIException
   */
  public void sendMail ( OPROARTSParameter parameter )
      throws OPROARTSUnAuthorizedException,
             OPROARTSRestrictedException,
             OPROARTSConcurrentRequestException,
             OPROARTSIllegalRequestException,
             OPROARTSRequestTooLargeException,
             OPROARTSTimeoutException,
             OPROARTSCanceledException,
             OPROARTSException,
             OPROARTSAPIConnectTimeoutException,
             OPROARTSAPIReadTimeoutException,
             OPROARTSAPIConnectionException,
             OPROARTSAPIException {
    // Runs every check, including the mail addresses. The return value of process is dropped
    // because mail mode leaves documentPath null.
    checkParameter ( parameter, true, true, true );
    process ( parameter, MODE_MAIL, null, null );
  }

  /**
   * 直接印刷用の帳票ファイルをOPRO-ARTSサーバーから取得し、ローカルPCに保存する指示を送信する
   * @param parameter OPROARTSParameter
   * @param dir String
   * @param name String
   * @return String
   * @exception OPROARTSUnAuthorizedException
   * @exception OPROARTSRestrictedException
   * @exception OPROARTSConcurrentRequestException
   * @exception OPROARTSIllegalRequestException
   * @exception OPROARTSRequestTooLargeException
   * @exception OPROARTSTimeoutException
   * @exception OPROARTSCanceledException
   * @exception OPROARTSException
   * @exception OPROARTSAPIConnectTimeoutException
   * @exception OPROARTSAPIReadTimeoutException
   * @exception OPROARTSAPIConnectionException
   * @exception OPROARTSAPISavingException
   * @exception OPROARTSAPIException
   */
  // OP=dp
  public String saveDirectPrintDocument ( OPROARTSParameter parameter, String dir, String name )
      throws OPROARTSUnAuthorizedException,
             OPROARTSRestrictedException,
             OPROARTSConcurrentRequestException,
             OPROARTSIllegalRequestException,
             OPROARTSRequestTooLargeException,
             OPROARTSTimeoutException,
             OPROARTSCanceledException,
             OPROARTSException,
             OPROARTSAPIConnectTimeoutException,
             OPROARTSAPIReadTimeoutException,
             OPROARTSAPIConnectionException,
             OPROARTSAPISavingException,
             OPROARTSAPIException {
    // The format is not checked here because direct print always sends OP "dp", and the target is
    // probed with the ".odp" extension of FORMAT_ODP.
    checkParameter ( parameter, true, false, false );
    if ( dir == null ) {
      dir = "";
    }
    if ( name == null ) {
      name = "";
    }
    checkSavable ( dir, name, FORMAT_ODP );
    return process ( parameter, MODE_DIRECTPRINT, dir, name );
  }

  /**
   * 利用者認証を行う。<br/><br />
   * この際、OPROARTSParameterには、必須となるCID、UID、UPWがセットされていれば十分。<br/><br />
   * 正常に利用者認証が行われた場合はtrueを、<br/>
   * OPROARTSExceptionのサブクラスにあたるエラー（認証失敗等）が返された場合は例外を発生させず、falseを返す<br/><br/>
   * それ以外のOPROARTSExceptionはそのまま送出する
   * 
   * @param parameter OPROARTSParameter
   * @return boolean
   * @exception OPROARTSException
   * @exception OPROARTSAPIConnectTimeoutException
   * @exception OPROARTSAPIReadTimeoutException
   * @exception OPROARTSAPIConnectionException
   * @exception OPROARTSAPIException
   */
  // OP=m.exists
  public boolean checkAuthentication ( OPROARTSParameter parameter )
      throws OPROARTSException,
             OPROARTSAPIConnectTimeoutException,
             OPROARTSAPIReadTimeoutException,
             OPROARTSAPIConnectionException,
             OPROARTSAPIException {
    // Only the credentials are checked (all flags are false), and only OP=m.exists plus
    // CID/UID/UPW are sent, so any template, format or mail settings on the parameter are ignored.
    checkParameter ( parameter, false, false, false );
    OPROARTSHTTPRequest httpRequest = new OPROARTSHTTPRequest ( url, proxy, connectTimeout, readTimeout );
    httpRequest.setLocale ( this.locale );
    httpRequest.setUaDetail ( uaDetail );
    try {
      // ------------->
      // POST処理
      httpRequest.addParameter ( "OP", "m.exists" );
      httpRequest.addParameter ( "CID", parameter.getCid() );
      httpRequest.addParameter ( "UID", parameter.getUid() );
      httpRequest.addParameter ( "UPW", parameter.getUpw() );
      // ---- 接続
      try {
        // Only the status matters, so the body is never read and the stream is closed right away;
        // a failure to close becomes OPROARTSAPIException.
        InputStream in = httpRequest.request();
        try {
          in.close();
        } catch ( IOException e ) {
          throw new OPROARTSAPIException ( e );
        }
      } catch ( OPROARTSException e ) {
        // 権限なし他を受領。利用者認証に失敗
        if ( e.getClass() != OPROARTSException.class ) {
          return false;
        }
        // その他OPROARTSExceptionが発生したケース
        throw e;
      }
    } finally {
      // ---- 切断
      httpRequest.disconnect();
    }
    // Reached only when request() returned a stream, that is, when the final status after
    // redirects was below 400.
    return true;
  }

  /**
   * APIを呼び出す処理の各メソッド共通の動きをここにまとめてある。各メソッドにおいて指定された処理種別（download, maildelivery or directprint等）に応じて、番号mode（MODE_DOWNLOAD=1, MODE_MAIL=2, MODE_DIRECTPRINT=4）を指定してこのメソッドを呼び出しそこで実際の処理（＝OPROARTSServerに対する実際のHTTP接続を行う等）を実行する。
   * 
   * @param apiParam OPROARTSParameter
   * @param mode int
   * @param dir String
   * @param name String
   * @return String
   * @exception OPROARTSAPIException
   * @exception OPROARTSException
   */
  private String process ( OPROARTSParameter apiParam, int mode, String dir, String name )
      throws OPROARTSAPIException,
             OPROARTSException {

    // A fresh request is built for each call, so parameters never leak between calls; the finally
    // block below releases the last connection even when saving or sending fails.
    OPROARTSHTTPRequest httpRequest = new OPROARTSHTTPRequest ( url, proxy, connectTimeout, readTimeout );
    httpRequest.setLocale ( this.locale );
    httpRequest.setUaDetail ( uaDetail );
    try {
      // ------------->
      // POST処理

      // 主パラメータ
      int fm = apiParam.getFormat();
      // Chooses the operation from mode and format. Mail with FORMAT_PDF (2) matches no branch and
      // gets "mlp". Download with FORMAT_EXCEL_MERGED_DDO gets "o.dlxm". Direct print is always
      // "dp", whatever the format.
      String op =
          // メール送信指定
          mode == MODE_MAIL ? (
              fm == FORMAT_OPR ? "mlo" : fm == FORMAT_EXCEL_MERGED ? "mlxm" :
                  fm == FORMAT_EXCEL_MERGED_DCT ? "dmlxm" : fm == FORMAT_WORD_MERGED_DCT ? "dmlwm" :
                      fm == FORMAT_EXCEL_MERGED_DDO ? "o.mlxm" : fm == FORMAT_WORD_MERGED_DDO ? "o.mlwm" : "mlp"
                  ) :
              // 直接印刷指定
              mode == MODE_DIRECTPRINT ? "dp" :
                  // ダウンロード指定
                  (
                  fm == FORMAT_OPR ? "dlo" : fm == FORMAT_EXCEL_MERGED ? "dlxm" :
                      fm == FORMAT_EXCEL_MERGED_DCT ? "ddlxm" : fm == FORMAT_WORD_MERGED_DCT ? "ddlwm" :
                          fm == FORMAT_EXCEL_MERGED_DDO ? "o.dlxm" : fm == FORMAT_WORD_MERGED_DDO ? "o.dlwm" : "dlp"
                  );
      // OP goes in first, and CID, UID and UPW follow. addParameter turns a null into "", so these
      // names always appear in the body.
      httpRequest.addParameter ( "OP", op );
      // パラメータライン
      httpRequest.addParameter ( "CID", apiParam.getCid() );
      httpRequest.addParameter ( "UID", apiParam.getUid() );
      httpRequest.addParameter ( "UPW", apiParam.getUpw() );
      // フォントの埋め込み指定
      httpRequest.addParameter ( "FE", apiParam.getFontEmbedding() + "" );
      // 文書概要情報
      httpRequest.addParameterIfNotNull ( "DIT", apiParam.getDocumentTitle() );
      // The document-info fields use addParameterIfNotNull, so a null getter omits the field
      // entirely; addParameter would instead send it with an empty value.
      httpRequest.addParameterIfNotNull ( "DIA", apiParam.getDocumentAuthor() );
      httpRequest.addParameterIfNotNull ( "DIS", apiParam.getDocumentSubtitle() );
      httpRequest.addParameterIfNotNull ( "DIK", apiParam.getDocumentKeyword() );
      // プレビュー
      // 直接印刷・DL（PDF/OPR）にてプレビューを表示する場合のみ
      if ( apiParam.getPreview()
      	   && ( mode == MODE_DIRECTPRINT 
      	   		|| ( mode == MODE_DOWNLOAD && ( apiParam.getFormat() == FORMAT_PDF 
                                              || apiParam.getFormat() == FORMAT_OPR 
                                             )
                  )
               )
         ) { 
        // PV is sent only when preview is requested and the mode is direct print, or the mode is
        // download with PDF or OPR; a preview request for Excel/Word output or for mail is
        // silently ignored.
        httpRequest.addParameter ( "PV", "true" );
      }
      // テンプレート
      int tpCount = 1;
      // Templates with an empty name are skipped without using up a number, so the TP indexes stay
      // contiguous. For example, names "a", "", "b" give TP1=a and TP2=b.
      for ( TemplateParameter tp : apiParam.getTemplateParameters() ) {
        if (( tp.getName() == null ) || ( tp.getName().length() == 0 )) {
          continue;
        }
        httpRequest.addParameter ( "TP" + tpCount, tp.getName() );
        int tdCount = 1;
        // Text datasets of template n are numbered from 1, as TDn_1, TDn_2 and so on. Values are
        // added as Objects: request() URL-encodes Strings and Readers, streams a
        // Base64StreamHolder as base64, and writes nothing for any other type.
        for ( Object value : tp.getTextDatasets() ) {
          // テキストデータ
          httpRequest.addParameter ( "TD" + tpCount + "_" + tdCount++ , value );
        }
        // Incremented only after a named template has been sent, which keeps the TP and TD numbers
        // aligned.
        tpCount++;
      }
      // 外部参照
      int attachCount = 1;
      // The field name is the attachment's verb plus its index, so each attachment type picks its
      // own prefix; ACN and ACC use the same index.
      for ( AttachedParameter a : apiParam.getAttachedParameters() ) {
        // An attachment without content is skipped and does not use up an index, so its name and
        // charset are never sent either.
        if ( a.getInnerContent() == null ) {
          continue;
        }
        // 外部参照
        httpRequest.addParameter ( a.getVerb() + ( attachCount ), a.getInnerContent() );
        // ※ファイル名称
        httpRequest.addParameterIfNotNull ( "ACN" + ( attachCount ), a.getName() );
        // ※文字コード
        if ( a instanceof TextAttachedParameter ) {
          // ZIPファイルやバイナリはこの指定はしない。あくまで外部参照テキストの文字コードを指定する
          httpRequest.addParameter ( "ACC" + ( attachCount ), ( (TextAttachedParameter) a ).getCharset() );
        }
        attachCount++;
      }
      // 追加パラメータ
      // ※特殊開発版向け
      for ( Map.Entry < String, String > entry : additionalParams.entrySet() ) {
        // Handler-level extra fields go in before the parameter's own extra fields, so on a
        // duplicate key the parameter's value is the one that is sent.
        httpRequest.addParameter ( entry.getKey(), entry.getValue() );
      }
      // 追加パラメータ（OPROARTSParameter側で指定されたもの）
      for ( Map.Entry < String, String > entry : apiParam.additionalParams().entrySet() ) {
        httpRequest.addParameter ( entry.getKey(), entry.getValue() );
      }
      // Stays null in mail mode, which is why sendMail returns nothing.
      String documentPath = null;
      // getMail() is known to be non-null here because sendMail runs checkParameter with checkMail
      // set before calling process.
      if ( mode == MODE_MAIL ) {
        // メール
        MailParameter mailParam = apiParam.getMail();
        // --- MF ---
        httpRequest.addParameter ( "MF", mailParam.getFrom() );
        // --- MR ---
        httpRequest.addParameterIfNotNull ( "MR", mailParam.getReplyTo() );
        // --- MEF ---
        if ( mailParam.getUseFromForEnvelopeFrom() ) {
          // MEF is sent only when the flag is set; there is no "0" value, the field is simply left
          // out.
          httpRequest.addParameter ( "MEF", "1" );
        }
        // --- MSJ ---
        httpRequest.addParameterIfNotNull ( "MSJ", mailParam.getSubject() );
        // --- MB ---
        httpRequest.addParameterIfNotNull ( "MB", mailParam.getBody() );
        // --- MA ---
        httpRequest.addParameterIfNotNull ( "MA", mailParam.getAttachName() );
        // --- MT ---
        httpRequest.addParameter ( "MT", listToString ( mailParam.getMts() ) );
        // --- MCC ---
        if ( mailParam.getMccs().size() > 0 ) {
          httpRequest.addParameter ( "MCC", listToString ( mailParam.getMccs() ) );
        }
        // --- MBC ---
        if ( mailParam.getMbcs().size() > 0 ) {
          httpRequest.addParameter ( "MBC", listToString ( mailParam.getMbcs() ) );
        }
        // ---- 接続
        InputStream in = httpRequest.request();
        try {
          // 応答を最後まで読み捨てる
          BufferedInputStream bis = new BufferedInputStream ( in );
          try {
            byte[] buf = new byte[1024];
            while ( bis.read ( buf ) != -1 ) {
            }
          } finally {
            bis.close();
          }
        } catch ( IOException e ) {
          // An IOException while draining or closing the response becomes OPROARTSAPIException; by
          // then the server has accepted the request.
          throw new OPROARTSAPIException ( e );
        }
      } else {
        // 上以外：ダウンロード
        BufferedInputStream in = new BufferedInputStream ( httpRequest.request() );
        // Any IOException while naming, copying or closing is reported as
        // OPROARTSAPISavingException. This includes read errors on the network stream during the
        // copy, not only local file errors.
        try {
          try {
            String ext = null;
            // The extension comes from the file name in the response headers when there is one.
            // "report.v2.pdf" yields ".pdf" because the last dot is used, and a name with no dot
            // falls back to the format extension.
            String fileName = httpRequest.lastResponseInfo().getFileName();
            if ( fileName != null ) {
              // Keeping only the last path segment drops any directory part of the server-supplied
              // name, for example "a/b/x.pdf" becomes "x.pdf".
              fileName = new File ( fileName ).getName();
              int dot = fileName.lastIndexOf ( '.' );
              if ( dot != -1 ) {
                ext = fileName.substring ( dot );
              }
            }
            if ( ext == null ) {
              // Direct print always falls back to ".odp". Download falls back to the extension of
              // the requested format, and unknown formats get ".pdf".
              ext = formatToExtension ( mode == MODE_DIRECTPRINT ? FORMAT_ODP : apiParam.getFormat() );
            }
            // For example, dir "out", name "inv" and ext ".pdf" give "out/inv.pdf" where the
            // separator is "/". An empty dir gives "/inv.pdf".
            documentPath = includeTrailingPathDelimiter ( dir ) + name + ext;
            // Writes over any existing file at that path; the input stream is closed by the
            // finally block below, not by save.
            save ( in, documentPath );
          } finally {
            in.close();
          }
        } catch ( IOException e ) {
          throw new OPROARTSAPISavingException ( e );
        }
        if (checkSavedSize) {
          // 保存したファイルのサイズを確認
          long contentLength = httpRequest.lastResponseInfo().getContentLength();
          // -1 means the response had no Content-Length, and then the saved size cannot be
          // compared.
          if (contentLength != -1) {
            long size = new File(documentPath).length();
            if (size != contentLength) {
              // Thrown after the file has been written, and the file is left on disk.
              throw new OPROARTSAPIFileSizeException(documentPath, size, contentLength);
            }
          }
        }
      }
      // Set only on the success path; when an exception is thrown, the parameter keeps whatever
      // response info it had before.
      apiParam.setResponseInfo ( httpRequest.lastResponseInfo() );
      return documentPath;
    } finally {
      // ---- 切断
      httpRequest.disconnect();
    }
  }

  /**
   * ディレクトリパスの最後に区切り文字を付与する
   * 
   * @param path パス
   * @return 区切り文字付きの文字列
   */
  private static String includeTrailingPathDelimiter ( String path ) {
    // "out" becomes "out" + separator, a path already ending in the separator is returned
    // unchanged, and null or "" becomes the bare separator, which is the filesystem root.
    return ( path == null || path.equals ( "" ) ) ?
        File.separator :
        ( // 既に区切り文字が末尾についているか
        ( path.lastIndexOf ( File.separator ) == path.length() - 1 ) ?
            // もしついているなら何もせず、無いなら区切り文字を繋げる
            path : path + File.separator );
  }

  /**
   * 外部から読み込んだリソース（通常はOPRO-ARTSから送られて来た作成済の帳票ファイルを想定）をファイルに書き込んで保存する
   * 
   * @param is リソースを読み込むためのInputStream
   * @param path 書き込むファイルのフルパス
   */
  private void save ( InputStream is, String path )
      throws IOException {
    // FileOutputStream creates the file or truncates an existing one. The caller owns and closes
    // the input stream.
    BufferedOutputStream bos = new BufferedOutputStream ( new FileOutputStream ( path ) );
    try {
      byte[] buf = new byte[1024];
      int len;
      // Copies in chunks of up to 1024 bytes until end of stream and writes only the len bytes
      // actually read, so a short final read adds no stray bytes.
      while (( len = is.read ( buf ) ) != -1 ) {
        bos.write ( buf, 0, len );
      }
      bos.flush();
    } finally {
      bos.close();
    }
  }

  /**
   * API利用側で保持しているInputStream（Base64形式にエンコードした内容を送りたいストリーム）をhttpのリクエストデータの中にセットするためのホルダー・クラス。<br/>このクラスのインスタンスのencode メソッドは 引数の Writer に対して、本クラスがhold しているストリームのデータをBase64形式にエンコードして書き込む。
   */
  static class Base64StreamHolder {
    /**
     * request() recognises this holder by type and streams its data into the body as base64
     * instead of URL-encoding it. The holder does not close the stream.
     */
    private final InputStream in;

    public Base64StreamHolder ( InputStream in ) {
      this.in = in;
    }

    public InputStream getStream () {
      return this.in;
    }

    public long encode ( Writer out )
        throws IOException {
      // 引数の Writerに対して、本クラスがhold しているストリームのデータをBase64形式に
      // エンコードして書き込む
      return Base64.encodeTo ( this.in, out, false, true );
    }
  }

  /** メールアドレス記述判定用正規表現 */
  private static final String REGEX_MAIL_ATOM = "[a-zA-Z0-9_!#\\$\\%&'*+/=?\\^`{}~|\\-]+";

  private static final String REGEX_MAIL_SPEC = "^" + // 行頭から
      // --- local ---
      REGEX_MAIL_ATOM + // アトム
      "(?:" + // 「非捕獲グループ」...
      "\\." + // エスケープしたドット
      REGEX_MAIL_ATOM + // アトム
      ")*" + // が 0回以上繰り返す
      "\\.*" + // @の直前のドットを許容
      // --- @ ---
      "\\@" + // @
      // --- domain ---
      REGEX_MAIL_ATOM + // アトム
      "(?:" + // 「非捕獲グループ」...
      "\\." + // エスケープしたドット
      REGEX_MAIL_ATOM + // アトム
      ")+" + // が 1回以上繰り返す
      "$";// 行末

  /**
   * OPRO-ARTSサーバーに接続してデータを送る機能を担当するクラス<br/>パラメータの送信、通信タイムアウトの設定、リダイレクトの追跡などの処理を行う
   */
  protected static final class OPROARTSHTTPRequest {
    /**
     * Each instance collects form fields and then performs one POST with request(). Only the
     * connection from the last hop is kept for disconnect() and lastResponseInfo().
     */
    private final URL url;

    /** OPRO-ARTSサーバーへのアクセスに際して使用するプロキシ設定値 */
    private final Proxy proxy;

    /**
     * Insertion order is the order of the fields in the POST body. Adding a name that already
     * exists replaces its value but keeps its first position.
     */
    private final Map < String, Object > params = new LinkedHashMap < String, Object > ();

    private final int connectTimeout; // [ms]
    private final int readTimeout; // [ms]

    /**
     * Replaced on every redirect hop, so disconnect() only ever closes the most recent connection.
     */
    private HttpURLConnection urlCon = null;

    private Locale locale = null;

    /** UA情報の詳細部分(OS種別等) */
    private String uaDetail;

    /** 直近のレスポンス情報 */
    private OPROARTSResponseInfo lastResponseInfo;

    public OPROARTSHTTPRequest ( URL url, int connectTimeout, int readTimeout ) {
      this ( url, null, connectTimeout, readTimeout );
    }

    public OPROARTSHTTPRequest ( URL url, Proxy proxy, int connectTimeout, int readTimeout ) {
      this.proxy = proxy;
      // A negative timeout such as -5 is stored as 0, which HttpURLConnection treats as no
      // timeout.
      this.connectTimeout = connectTimeout < 0 ? 0 : connectTimeout;
      this.readTimeout = readTimeout < 0 ? 0 : readTimeout;
      this.url = url;
    }

    public void setLocale ( Locale value ) {
      this.locale = value;
    }

    public void setUaDetail ( String value ) {
      uaDetail = value;
    }

    /**
     * A null value becomes "", so the field is still sent, as "name=".
     */
    public void addParameter ( String name, Object value ) {
      if ( value == null ) {
        value = "";
      }
      params.put ( name, value );
    }

    /**
     * Unlike addParameter, a null value leaves the map unchanged, so an earlier value for the same
     * name survives.
     */
    public void addParameterIfNotNull ( String name, Object value ) {
      if ( value != null ) {
        params.put ( name, value );
      }
    }

    /**
     * Used for Location header values. A malformed or missing Location (new URL(null) throws
     * MalformedURLException) ends the request with OPROARTSAPIConnectionException.
     */
    private HttpURLConnection makeConnection ( String urlStr )
        throws OPROARTSAPIException {
      URL url;
      try {
        url = new URL ( urlStr );
      } catch ( MalformedURLException e ) {
        throw new OPROARTSAPIConnectionException ( e );
      }
      return makeConnection ( url );
    }

    /**
     * Assigns urlCon as a side effect as well as returning it. The User-Agent is the fixed
     * identifier, plus " " and uaDetail when that is non-empty.
     */
    private HttpURLConnection makeConnection ( URL url )
        throws OPROARTSAPIException {
      try {
        if ( proxy == null ) {
          urlCon = (HttpURLConnection) url.openConnection();
        } else {
          urlCon = (HttpURLConnection) url.openConnection ( proxy );
        }
        urlCon.setConnectTimeout ( connectTimeout );
        urlCon.setReadTimeout ( readTimeout );
      } catch ( IOException e ) {
        throw new OPROARTSAPIConnectionException ( e );
      }
      String ua = OPROARTSHandler.USERAGENT;
      if ( uaDetail != null && uaDetail.length() > 0 ) {
        ua += " " + uaDetail;
      }
      urlCon.setRequestProperty ( "User-Agent", ua );
      return urlCon;
    }

    /**
     * 保持しているurlとparamsのデータを元にHTTPのPOSTを実行する
     * 
     * @return InputStream 接続先サーバーからの応答を得るためのInputStream
     * @exception OPROARTSAPIException
     * @exception OPROARTSException
     */
    public InputStream request ()
        throws OPROARTSAPIException,
               OPROARTSException {
      // Every String and Reader value is percent-encoded as UTF-8, matching the form content type
      // set below.
      final String ENCODE = "UTF-8";
      try {
        urlCon = makeConnection ( url );

        // ------- POST ------

        urlCon.setRequestMethod ( "POST" );
        urlCon.setRequestProperty ( "Content-type", "application/x-www-form-urlencoded" );
        // Falls back to the JVM default locale when none was set. The resolved locale is also
        // reused for Accept-Language on every redirect hop.
        Locale locale = this.locale != null ? this.locale : Locale.getDefault();
        urlCon.setRequestProperty ( "Accept-Language", locale.getLanguage() );
        // Redirects are handled by the loop below so that cookies can be carried across hops and
        // the method switches to GET.
        urlCon.setInstanceFollowRedirects ( false );
        urlCon.setDoOutput ( true );
        urlCon.setDoInput ( true );
        try {
          // Only a timeout during connect() becomes the connect-timeout exception; other
          // IOExceptions fall through to the outer handlers.
          urlCon.connect();
        } catch ( SocketTimeoutException e ) {
          throw new OPROARTSAPIConnectTimeoutException ( e );
        }
        BufferedWriter out = new BufferedWriter ( new SimpleWriter ( new BufferedOutputStream ( urlCon.getOutputStream() ) ) );
        try {
          // 主処理（＝HTTP Request）
          // 保持しているキーと値の組み合わせをURLエンコードして書き込む
          for ( Map.Entry < String, Object > entry : this.params.entrySet() ) {
            String name = entry.getKey();
            Object value = entry.getValue();
            if ( value == null ) {
              value = "";
            }
            // Each field is written as name=value followed by "&", so the body ends with a
            // trailing "&", for example "OP=dlp&CID=c&". Values of any other type are skipped
            // completely, name included.
            if ( value instanceof String ) {
              out.write ( name + "=" );
              WriterURLEncoder.encode ( (String) value, out, ENCODE );
              out.write ( "&" );
            } else if ( value instanceof Reader ) {
              out.write ( name + "=" );
              WriterURLEncoder.encode ( (Reader) value, out, ENCODE );
              out.write ( "&" );
            } else if ( value instanceof Base64StreamHolder ) {
              out.write ( name + "=" );
              // Pushes the buffered "name=" text out before the encoder starts writing the base64
              // data into the same writer.
              out.flush();
              Base64StreamHolder bh = (Base64StreamHolder) value;
              bh.encode ( out );
              out.write ( "&" );
            }
          }
        } finally {
          // 書き込んだデータをサーバーへ送出して閉じる
          out.flush();
          out.close();
        }
        // ------- POST ------ここまで

        // 302/201/202 の場合はlocationヘッダのURLへGETで移動する（Cookieは引き継ぐ）
        CookieManager cm = null;
        // Loops as long as the status is 302, 201 or 202. Each hop stores that response's cookies,
        // disconnects, and sends a GET to the Location URL with the collected cookies. Any other
        // status ends the loop, and the stream is taken from the last connection.
        do {
          int status = this.urlCon.getResponseCode();
          if ( status != HttpURLConnection.HTTP_MOVED_TEMP
              && status != HttpURLConnection.HTTP_CREATED
              && status != HttpURLConnection.HTTP_ACCEPTED ) {
            break;
          }
          if ( cm == null ) {
            cm = new CookieManager ( null, CookiePolicy.ACCEPT_ALL );
          }
          // Cookies from every hop build up in one manager keyed by the response URI, so a cookie
          // set on the first hop is still offered on later hops to a matching URI.
          cm.put ( this.urlCon.getURL().toURI(), this.urlCon.getHeaderFields() );
          String next = this.urlCon.getHeaderField ( "location" );
          this.urlCon.disconnect();
          // Checked between hops so that a thread interrupted during a long redirect chain stops
          // with OPROARTSAPIException instead of opening another connection.
          if ( Thread.currentThread().isInterrupted() ) {
            throw new OPROARTSAPIException ( "interrupted" );
          }
          this.urlCon = makeConnection ( next );
          this.urlCon.setRequestMethod ( "GET" );
          this.urlCon.setRequestProperty ( "Accept-Language", locale.getLanguage() );
          this.urlCon.setInstanceFollowRedirects ( false );
          // Each cookie header's values are joined with "; ", for example "a=1; b=2", and added
          // before connect().
          Map < String, List < String > > cookies = cm.get ( this.urlCon.getURL().toURI(), this.urlCon.getRequestProperties() );
          if ( cookies != null && !cookies.isEmpty() ) {
            for ( Map.Entry < String, List < String > > entry : cookies.entrySet() ) {
              List < String > values = entry.getValue();
              if ( values == null || values.isEmpty() ) {
                continue;
              }
              this.urlCon.addRequestProperty ( entry.getKey(), join ( values, "; " ) );
            }
          }
          try {
            this.urlCon.connect();
          } catch ( SocketTimeoutException e ) {
            throw new OPROARTSAPIConnectTimeoutException ( e );
          }
          if ( Thread.currentThread().isInterrupted() ) {
            throw new OPROARTSAPIException ( "interrupted" );
          }
        } while ( true );
        int statusCode = this.urlCon.getResponseCode();
        lastResponseInfo = new OPROARTSResponseInfo ( this.urlCon.getHeaderFields() );
        // ステータスコードに応じて例外を送出する
        if ( statusCode >= 400 ) {
          String message = lastResponseInfo.getErrorMessage();
          if ( message == null || message.length() == 0 ) {
            message = this.urlCon.getResponseMessage();
          }
          switch ( statusCode ) {
            // 認証に失敗した場合
            case 401:
              throw new OPROARTSUnAuthorizedException ( message );
            // 利用制限
            case 402:
              throw new OPROARTSRestrictedException ( message );
            // 不正な要求
            case 403:
              throw new OPROARTSIllegalRequestException ( message );
            // 指定のリソースが見つからない
            case 404:
              // FileNotFoundException is an IOException, so the catch below turns a 404 into
              // OPROARTSAPIConnectionException.
              throw new FileNotFoundException ( message );
            // 同時要求
            case 503:
              throw new OPROARTSConcurrentRequestException ( message );
            // 処理が時間内に完了しない
            case 408:
              throw new OPROARTSTimeoutException ( message );
            // 要求が大き過ぎる
            case 413:
              throw new OPROARTSRequestTooLargeException ( message );
            // キャンセルされた
            case 410:
              throw new OPROARTSCanceledException ( message );
            // サーバー側でエラーが発生
            case 500:
              throw new OPROARTSException ( message );
            default:
              throw new OPROARTSException ( message );
          }
        }
        // Any final status below 400 returns the body stream, including a 301, which the loop does
        // not follow.
        return urlCon.getInputStream();
      } catch ( SocketTimeoutException e ) {
        // This must come before the IOException catch because SocketTimeoutException is a
        // subclass; it covers timeouts while reading the status and headers.
        throw new OPROARTSAPIReadTimeoutException ( e );
      } catch ( IOException e ) {
        throw new OPROARTSAPIConnectionException ( e );
      } catch ( URISyntaxException e ) {
        // Raised by toURI() during cookie handling when a hop's URL is not a valid URI.
        throw new OPROARTSAPIException ( e );
      }
    }

    /** 処理の終了後等、接続の開放を行う */
    public void disconnect () {
      // Does nothing when request() was never called or failed before a connection was opened.
      if ( this.urlCon != null ) {
        this.urlCon.disconnect();
      }
    }

    /**
     * 最新の通信における情報
     * 
     * @return 最新の通信における情報
     */
    public OPROARTSResponseInfo lastResponseInfo () {
      // Null until request() has read a final status; it is set before error statuses are mapped,
      // so it is also available after an exception for status 400 or above.
      return lastResponseInfo;
    }
  }

  /**
   * 引数のdirが有効なディレクトリであるかを判定し、有効でないならエラーを発生させる<br/>
   * また、指定された形式が結合形式（Excel/Word）でない場合、<br/>
   * 文書保存時に新規作成・上書きするファイルのパスに問題がないか（書き込み禁止になっていないか）も判定する
   * @param dir String（テスト対象のディレクトリパス）
   * @param name String（ファイル名。テスト対象のファイルパスに相当）
   * @param format int（作成すべき帳票の形式。FORMAT_定数で指定する）
   * @exception OPROARTSAPISavingException
   */
  protected static void checkSavable ( String dir, String name, int format )
      throws OPROARTSAPISavingException {

    // A path that already exists as a regular file cannot serve as the directory. mkdirs() creates
    // any missing parents, and the isDirectory() check then covers both a failed mkdirs and a
    // directory that already existed.
    File d = new File ( dir );
    // ファイルを保存するディレクトリに同名のファイルがある
    if ( d.isFile() ) {
      throw new OPROARTSAPISavingException ( "File with the same name as specified directory exists (" + d.getAbsolutePath() + ")." );
    }
    // ディレクトリを作成する
    d.mkdirs();
    // ディレクトリが作成されていない
    if ( !d.isDirectory() ) {
      throw new OPROARTSAPISavingException ( "Could not make directory (" + d.getAbsolutePath() + ")." );
    }
    // 結合形式はファイルの確認を行わない
    switch ( format ) {

      // Merged Excel/Word formats return here without probing the target file.
      case FORMAT_EXCEL_MERGED:
      case FORMAT_EXCEL_MERGED_DCT:
      case FORMAT_EXCEL_MERGED_DDO:
        return;
      case FORMAT_WORD_MERGED_DCT:
      case FORMAT_WORD_MERGED_DDO:
        return;
      default:
    }
    // The probe path uses the format's own extension, so it is built the same way as
    // createFileName.
    File f = new File ( createFileName ( dir, name, format ) );
    if ( f.exists() ) {
      // 既に同名のディレクトリが存在する
      if ( f.isDirectory() ) {
        throw new OPROARTSAPISavingException ( "Directory with the same name as document which will be saved already exists (" + f.getAbsolutePath() + ")." );
      }
      // 既に同名のファイルが存在するがリードオンリー
      if ( !f.canWrite() ) {
        throw new OPROARTSAPISavingException ( "File with the same name as document which will be saved cannot be overwritten (" + f.getAbsolutePath() + ")." );
      }
    } else {
      // 文書保存用のファイルが作成できるか試す
      boolean needDelete = true;
      // A false result from createNewFile throws and leaves needDelete false, so nothing is
      // deleted. A successful create makes an empty probe file that the finally block deletes.
      // When an IOException is thrown, needDelete is still true and a delete is attempted.
      try {
        needDelete = f.createNewFile();
        // 文書保存用のファイル確保に失敗
        if ( !needDelete ) {
          throw new OPROARTSAPISavingException ( "Could not create file to save document (" + f.getAbsolutePath() + ")." );
        }
      } catch ( IOException e ) {
        throw new OPROARTSAPISavingException ( "Could not create file to save document (" + f.getAbsolutePath() + ")." );
      } finally {
        if ( needDelete ) {
          f.delete();
        }
      }
    }
  }

  /** メールアドレスの正規表現 */
  protected static final Pattern MAIL_ADDRESS = Pattern.compile ( REGEX_MAIL_SPEC );

  /**
   * OPROARTSParameter型の各メンバ変数に対して、１）必ず設定が必要な部分に問題がないか 及び
   * ２）設定した値が有り得ないものにならないかをチェックする
   * 
   * @param p OPROARTSParameter
   * @param checkTemplate boolean
   * @param checkFormat boolean
   * @param checkMail boolean
   * @exception IllegalArgumentException
   */
  protected static void checkParameter ( OPROARTSParameter p, boolean checkTemplate, boolean checkFormat, boolean checkMail )
      throws IllegalArgumentException {
    // The credentials are always required, whatever the flags; each missing or empty value throws
    // IllegalArgumentException before any network access.
    if ( p == null ) {
      // OPROARTSParameterはnullを受け付けない
      throw new IllegalArgumentException ( "OPROARTSParameter is not omissible." );
    }
    if (( p.getCid() == null ) || ( p.getCid().length() == 0 )) {
      // CIDが無ければ始まらない
      throw new IllegalArgumentException ( "CID is not omissible." );
    }
    if (( p.getUid() == null ) || ( p.getUid().length() == 0 )) {
      // UIDが無ければ始まらない
      throw new IllegalArgumentException ( "UID is not omissible." );
    }
    if (( p.getUpw() == null ) || ( p.getUpw().length() == 0 )) {
      // UPWが無ければ始まらない
      throw new IllegalArgumentException ( "Password for UID is not omissible." );
    }
    if ( checkTemplate ) {
      // Both null and empty template lists are rejected, and so is any single template with a null
      // or empty name.
      if (( p.getTemplateParameters() == null ) || ( p.getTemplateParameters().size() == 0 )) {
        // 帳票の元となるテンプレートを指定しなければ始まらない
        throw new IllegalArgumentException ( "TemplateParameter is not omissible." );
      }
      for ( TemplateParameter tp : p.getTemplateParameters() ) {
        if (( tp.getName() == null ) || ( tp.getName().length() == 0 )) {
          // テンプレートファイルを指定しなければ始まらない
          throw new IllegalArgumentException ( "name of TemplateParameter is not omissible." );
        }
      }
    }
    if ( checkFormat ) {
      // 指定可能なFormatかどうか
      boolean hit = false;
      // PUBLIC_FORMAT leaves out FORMAT_ODP (3), so a caller cannot request 3 through
      // saveDocument; only direct print uses it internally.
      for ( int format : PUBLIC_FORMAT ) {
        if ( p.getFormat() == format ) {
          hit = true;
          break;
        }
      }
      if ( !hit ) {
        throw new IllegalArgumentException ( "Invalid format value." );
      }
    }
    if ( checkMail ) {
      if ( p.getMail() == null ) {
        throw new IllegalArgumentException ( "MailParameter is not omissible." );
      }
      // The From address is required and must match MAIL_ADDRESS. At least one TO address is
      // required.
      if (( p.getMail().getFrom() == null ) || ( p.getMail().getFrom().length() == 0 )) {
        throw new IllegalArgumentException ( "From address of MailParameter is not omissible." );
      }
      if ( !MAIL_ADDRESS.matcher ( p.getMail().getFrom() ).matches() ) {
        throw new IllegalArgumentException ( "From addresses of MailParameter is not a mail address (" + p.getMail().getFrom() + ")." );
      }
      if ( p.getMail().getMts().size() == 0 ) {
        throw new IllegalArgumentException ( "TO address of MailParameter is not omissible." );
      }
      // Reply-To is optional; it is checked only when non-null. Every TO, CC and BCC entry must
      // match, and the first failing one is named in the message.
      if ( p.getMail().getReplyTo() != null && !MAIL_ADDRESS.matcher ( p.getMail().getReplyTo() ).matches() ) {
        throw new IllegalArgumentException ( "Reply-To addresses of MailParameter is not a mail address (" + p.getMail().getReplyTo() + ")." );
      }
      for ( String s : p.getMail().getMts() ) {
        if ( !MAIL_ADDRESS.matcher ( s ).matches() ) {
          throw new IllegalArgumentException ( "One of the TO addresses of MailParameter is not a mail address (" + s + ")." );
        }
      }
      for ( String s : p.getMail().getMccs() ) {
        if ( !MAIL_ADDRESS.matcher ( s ).matches() ) {
          throw new IllegalArgumentException ( "One of the CC addresses of MailParameter is not a mail address (" + s + ")." );
        }
      }
      for ( String s : p.getMail().getMbcs() ) {
        if ( !MAIL_ADDRESS.matcher ( s ).matches() ) {
          throw new IllegalArgumentException ( "One of the BCC addresses of MailParameter is not a mail address (" + s + ")." );
        }
      }
    }
  }

  /**
   * 引数のdirとnameを元に、保存すべきファイルのフルパスを生成して返す
   * 
   * @param dir String（ディレクトリパス）
   * @param name String（ファイル名）
   * @param format int（作成すべき帳票の形式。FORMAT_定数で指定する）
   * @return String（引数のファイル名に相当するフルパスを返す）
   */
  protected static String createFileName ( String dir, String name, int format ) {

    // For example, dir "out", name "inv" and FORMAT_OPR give "out/inv.opr" where the separator is
    // "/".
    return includeTrailingPathDelimiter ( dir ) + name + formatToExtension ( format );
  }

  /**
   * 引数のFormatで指定された形式の拡張子を返す
   * 
   * @param format int
   * @return String
   */
  private static String formatToExtension ( int format ) {

    // FORMAT_PDF has no case of its own and reaches default, which also maps any unknown value to
    // ".pdf".
    switch ( format ) {
      case FORMAT_OPR:
        return ".opr";
      case FORMAT_ODP:
        return ".odp";
      case FORMAT_EXCEL_MERGED:
        return ".xlsx";
      case FORMAT_EXCEL_MERGED_DCT:
        return ".xlsx";
      case FORMAT_WORD_MERGED_DCT:
        return ".docx";
      case FORMAT_EXCEL_MERGED_DDO:
        return ".xlsx";
      case FORMAT_WORD_MERGED_DDO:
        return ".docx";
      default:
        return ".pdf";
    }
  }

  /**
   * 引数のコレクションを"[0],[1],...,[n-1]"の並びでString型として纏めて返す
   * 
   * @param l List < String >
   * @return String
   */
  protected static String listToString ( List < String > l ) {
    // ["a","b"] becomes "a,b": a comma is appended after every element and the last one is
    // removed. An empty list gives "".
    StringBuffer result = new StringBuffer();
    Iterator < String > iter = l.iterator();
    while ( iter.hasNext() ) {
      result.append ( iter.next() ).append ( ',' );
    }
    if ( result.length() > 0 ) {
      result.deleteCharAt ( result.length() - 1 );
    }
    return result.toString();
  }

  /**
   * 認証パラメータ（CID、UID、UPW）がセットされたリクエストオブジェクト生成
   * 
   * @param handler OPROARTSHandler
   * @param parameter OPROARTSParameter
   * @return OPROARTSHTTPRequest
   */
  protected static OPROARTSHTTPRequest makeAuthParameteredRequest ( OPROARTSHandler handler, OPROARTSParameter parameter ) {
    // Copies the handler's URL, proxy, timeouts, locale and UA detail, and adds only the
    // credentials. The caller must add OP and any other fields before calling request().
    OPROARTSHTTPRequest result = new OPROARTSHTTPRequest ( handler.url, handler.proxy, handler.connectTimeout, handler.readTimeout );
    result.setLocale ( handler.getLocale() );
    result.setUaDetail ( handler.uaDetail );
    result.addParameter ( "CID", parameter.getCid() );
    result.addParameter ( "UID", parameter.getUid() );
    result.addParameter ( "UPW", parameter.getUpw() );
    return result;
  }

  /**
   * 受け取ったthrowableをラップする形でOPROARTSAPIExceptionを生成して返す
   * 
   * @param t Throwable
   * @return OPROARTSAPIException
   */
  protected static OPROARTSAPIException makeOPROARTSAPIException ( Throwable t ) {
    return new OPROARTSAPIException ( t );
  }

  /**
   * 文字列を連結
   * 
   * @param list Iterable<String>
   * @param separator 区切り
   * @return 連結結果
   */
  protected static String join ( Iterable < String > list, String separator ) {
    // ["x=1","y=2"] with "; " gives "x=1; y=2": the separator goes only between elements, and an
    // empty input gives "".
    StringBuilder result = new StringBuilder();
    boolean first = true;
    for ( String s : list ) {
      if ( !first ) {
        result.append ( separator );
      }
      result.append ( s );
      first = false;
    }
    return result.toString();
  }
}
