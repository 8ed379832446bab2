/*
 * Carries the path, the saved file size and the expected Content-Length when the two sizes
 * disagree. Unlike its siblings, its constructor is public and builds the message itself.
 */
package net.dordalin.product.odcaw.oproarts.api;

/**
 * 取得したレスポンスヘッダのファイルサイズとコンテンツ長が一致しないことを表す例外になります。
 *
 */
public class OPROARTSAPIFileSizeException extends OPROARTSAPISavingException {
	private static final long serialVersionUID = -99512857321113325L;
	private final String path;
	private final long fileSize;
	private final long contentLength;

	public OPROARTSAPIFileSizeException(String path, long fileSize, long contentLength) {
		// Sizes come first and the path last; for example, sizes 100 and 120 with path out.pdf
		// give "Unexpected file size (100). Content-Length is 120. out.pdf".
		super(String.format("Unexpected file size (%d). Content-Length is %d. %s", fileSize, contentLength, path));
		this.path = path;
		this.fileSize = fileSize;
		this.contentLength = contentLength;
	}

	public String getPath() {
		return path;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getContentLength() {
		return contentLength;
	}
};
