package net.dordalin.product.odcaw.oproarts.api;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * OPROARTSAPIのテンプレート情報
 *
 */
public class TemplateParameter{

	private String name=null;
	/**
	 * Holds both String and Reader items in add order, so callers of dataAt must check the type.
	 */
	private final List<Object> textDatasets = new ArrayList<Object>();

	/**
	 * インスタンスを生成します。
	 */
	protected TemplateParameter(){
	}

	/**
	 * テンプレート名を設定します。
	 * @param Name テンプレート名
	 */
	public void setName(String Name){
		this.name=Name;
	}

	/**
	 * テンプレート名を返します。
	 * @return テンプレート名
	 */
	public String getName(){
		return name;
	}

	/**
	 * テキストデータを追加します。<br>
	 * @param Data テキストデータ
	 */
	public void addData(String Data){
		textDatasets.add(Data);
	}

	/**
	 * テキストデータを追加します。<br>
	 * @param Data テキストデータ
	 */
	public void addData(Reader Data){
		textDatasets.add(Data);
	}

	/**
	 * テキストデータの件数を返します。
	 * @return テキストデータの件数
	 */
	public int sizeData(){
		return textDatasets.size();
	}

	/**
	 * 指定位置のテキストデータを返します。（取得しても変更が可能です）<br>
	 * @param Position 取得するデータ位置
	 * @return テキストデータ
	 */
	public Object dataAt(int Position){
		// Returns either a String or a Reader, whichever was added at that position.
		return textDatasets.get(Position);
	}

	/**
	 * 指定位置のテキストデータを削除します。<br>
	 * @param Position 削除するデータ位置
	 */
	public void removeData(int Position){
		textDatasets.remove(Position);
	}

	protected List<Object> getTextDatasets(){
		return textDatasets;
	}
}
