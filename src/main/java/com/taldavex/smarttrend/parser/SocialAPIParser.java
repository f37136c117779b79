package com.taldavex.smarttrend.parser;

import com.taldavex.smarttrend.model.Model;

import java.io.InputStream;

/**
 * SNSからの返信結果ストリームを、JAVAのオブジェクトに変換するクラスの基底クラス。
 * (ストリームからのObjectを生成し、受け取る場合のメソッド)
 * 
 */
public abstract class SocialAPIParser {
	/**
	 * ソーシャルからの返信ストリームをうけとり、オブジェクトへ変換
	 */
	public abstract Model parse(InputStream input);

	/**
	 * ソーシャルからの返信文字列をうけとり、オブジェクトへ変換
	 */
	public abstract Model parse(String urlString);
}
