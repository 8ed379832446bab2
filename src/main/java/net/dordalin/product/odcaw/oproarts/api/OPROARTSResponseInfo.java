/*
 * Parses the response headers of a report call into three things: the name=value pairs of the
 * X-OPROARTS header, the first Content-Type, and a numeric Content-Length. Page count, request ID,
 * file name and error message are then read from those pairs. NULLINFO, built from null headers,
 * stands for "no response yet", and every getter on it gives -1 or null.
 */
package net.dordalin.product.odcaw.oproarts.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dordalin.product.odcaw.oproarts.misc.WriterURLEncoder;

/**
 * OPROARTSから出力された帳票の情報を格納するクラスです。<br>
 *
 */
public class OPROARTSResponseInfo {
	/**
	 * Shared empty instance that OPROARTSParameter returns when it has stored no response.
	 */
	static final OPROARTSResponseInfo NULLINFO = new OPROARTSResponseInfo(null);
	private final Map<String, String> artsHeaderMap = new HashMap<String, String>();
	private final String contentType;
	private final long contentLength;

	OPROARTSResponseInfo(Map<String, List<String>> headers) {
		// Null headers leave the map empty and mark type and length as unknown (null and -1).
		if (headers == null) {
			this.contentType = null;
			this.contentLength = -1;
			return;
		}
		// X-OPROARTS
		List<String> values = headers.get("X-OPROARTS");
		if (values != null) {
			for (String s : values) {
				if (s != null && s.length() != 0) {
					String value = null;
					// Each value splits at its first '='. For example, "PAGES=3" maps PAGES to
					// "3"; "FLAG" and "FLAG=" both map FLAG to null; and "=x" (eq is 0) keeps the
					// whole string as the name. A repeated name overwrites the earlier entry.
					int eq = s.indexOf('=');
					String name;
					if (eq > 0) {
						name = s.substring(0, eq);
						if (eq + 1 < s.length()) {
							value = s.substring(eq + 1);
						}
					} else {
						name = s;
					}
					artsHeaderMap.put(name, value);
				}
			}
		}

		// Content-Type
		values = headers.get("Content-Type");
		// Only the first value is used when the header repeats.
		this.contentType = (values != null && !values.isEmpty()) ? values.get(0) : null;

		// Content-Length
		values = headers.get("Content-Length");
		// Stays -1 when the header is missing, empty or not a number, for example "abc".
		long contentLength = -1;
		String _contentLength = (values != null && !values.isEmpty()) ? values.get(0) : null;
		if (_contentLength != null && !_contentLength.isEmpty()) {
			try {
				contentLength = Long.parseLong(_contentLength);
			} catch (NumberFormatException e) {
				// ignored
			}
		}
		this.contentLength = contentLength;
	}

	/**
	 * 出力された帳票のページ数を取得します。
	 * @return 出力された帳票のページ数を取得します。
	 */
	public int getPageCount() {
		// Returns -1 when PAGES is missing, has no value, or is not a decimal integer.
		String result = artsHeaderMap.get("PAGES");
		try {
			if (result != null && 0 < result.length()) {
				return Integer.parseInt(result, 10);
			}
		} catch (NumberFormatException e) {
			// ignore
		}
		return -1;
	}

	/**
	 * リクエストと出力結果を識別するIDを取得する。
	 * @return リクエストと出力結果を識別するID
	 */
	public String getRequestId() {
		return artsHeaderMap.get("REQUESTID");
	}

	protected String getFileName() {
		String result = artsHeaderMap.get("FILENAME");
		// A missing entry gives null without calling decode, and a present value is passed through
		// WriterURLEncoder.decode.
		return result != null ? WriterURLEncoder.decode(result) : null;
	}

	protected String getErrorMessage() {
		String result = artsHeaderMap.get("ERROR_MESSAGE");
		return result != null ? WriterURLEncoder.decode(result) : null;
	}

	/**
	 * レスポンス ボディのバイト数を取得します。
	 * @return レスポンス ボディのバイト数。取得できない場合は-1。
	 */
	protected long getContentLength() {
		return contentLength;
	}

	/**
	 * レスポンス ボディのメディアタイプを取得します。
	 * @return レスポンス ボディのメディアタイプ。取得できない場合はnull。
	 */
	public String getContentType() {
		return contentType;
	}
}
