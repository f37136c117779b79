/*
 * Looks up an annotation of a given type declared directly on a class or a field, returning the
 * first match or null.
 */
package com.taldavex.smarttrend.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public final class ReflectionUtil {
	
	private ReflectionUtil() {
	}
	
	/**
	 * クラスから紐づくアノテーション情報を取得する
	 * 
	 * @param target アノテーション取得対象クラス
	 * @param annotationType 取得するアノテーションのタイプ
	 * @return アノテーションの情報 アノテーション情報がない場合nullを返す
	 */
	public static Annotation findAnnotation(
		Class<?> target, Class<?> annotationType) {
		
		Annotation annotation = null;
		// getDeclaredAnnotations leaves out inherited annotations, so one placed only on a
		// superclass is not found.
		Annotation[] array = target.getDeclaredAnnotations();

		for (Annotation find : array) {
			Class<?> clazz = find.annotationType();
			
			// Compares the annotation's type by identity and stops at the first match.
			if (clazz == annotationType) {
				annotation = find;
				break;
			}
		}

		return annotation;
	}
	
	/**
	 * フィールドから紐づくアノテーション情報を取得する
	 * 
	 * @param target アノテーション取得対象フィールド
	 * @param annotationType 取得するアノテーションのタイプ
	 * @return アノテーションの情報 アノテーション情報がない場合nullを返す
	 */
	public static Annotation findAnnotation(
		Field target, Class<?> annotationType) {
		
		Annotation annotation = null;
		// Same scan as the class overload, over the field's own annotations.
		Annotation[] array = target.getDeclaredAnnotations();

		for (Annotation find : array) {
			Class<?> clazz = find.annotationType();
			
			if (clazz == annotationType) {
				annotation = find;
				break;
			}
		}

		return annotation;
	}
}
