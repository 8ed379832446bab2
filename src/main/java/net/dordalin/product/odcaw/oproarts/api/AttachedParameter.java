package net.dordalin.product.odcaw.oproarts.api;

/**
 * OPROARTSAPIの添付ファイル情報の基底クラスです。<br>
 *
 */
public abstract class AttachedParameter {

	private String name=null;
	/**
	 * 添付内容（String、Reader、またはBase64StreamHolder）
	 */
	private Object innerContent=null;

	/**
	 * インスタンスを生成します。
	 */
	protected AttachedParameter(){
	}

	/**
	 * 添付ファイル名を返します。
	 * @return 添付ファイル名
	 */
	protected String getName(){
		return name;
	}

	/**
	 * 添付ファイル名を設定します。
	 * @param Name 添付ファイル名
	 */
	protected void setName(String Name){
		this.name=Name;
	}

	/**
	 * 添付内容を返します。
	 * @return 添付内容
	 */
	protected Object getInnerContent(){
		return innerContent;
	}

	/**
	 * 添付内容を設定します。
	 * @param content 添付内容
	 */
	protected void setInnerContent(Object content){
		// Any Object is stored as given; this class checks neither its kind nor null, and the same
		// goes for the name.
		this.innerContent=content;
	}

	/**
	 * 添付の種別を表すパラメータ名の接頭辞を返します。
	 * @return パラメータ名の接頭辞
	 */
	protected abstract String getVerb();
}
