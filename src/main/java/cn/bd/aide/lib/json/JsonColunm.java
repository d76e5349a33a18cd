/*
 * Runtime field marker that JsonUtil reads to choose which fields take part and their JSON keys.
 */
package cn.bd.aide.lib.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @ClassName: JsonColunm
 * @Description: 标记参与JSON读写的字段，name为JSON中的键名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonColunm {
	/**
	 * The key used for this field when writing and when reading.
	 */
	String name();
}
