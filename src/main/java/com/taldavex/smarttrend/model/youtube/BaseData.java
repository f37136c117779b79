package com.taldavex.smarttrend.model.youtube;

/**
 * data属性を持つクラスの基底クラス
 *
 *
 */
public abstract class BaseData {
}
