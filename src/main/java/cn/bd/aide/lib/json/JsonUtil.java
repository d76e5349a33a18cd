/*
 * Converts between JSON and objects through one shared Gson instance, which toJson and both
 * fromJson overloads use. It skips every field without JsonColunm and names the remaining fields
 * by the annotation's name.
 */
package cn.bd.aide.lib.json;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * @ClassName: JsonUtil
 * @Description: JSON与对象互转，只读写带JsonColunm注解的字段，键名取注解的name
 */
public class JsonUtil {

	private static final Gson GSON = new GsonBuilder()
			.setExclusionStrategies(new ExclusionStrategy() {
				@Override
				public boolean shouldSkipField(FieldAttributes f) {
					// Skipping every unannotated field is what lets translateName below assume the
					// annotation is there.
					return f.getAnnotation(JsonColunm.class) == null;
				}

				@Override
				public boolean shouldSkipClass(Class<?> clazz) {
					// No class is excluded as a whole; the filtering is per field.
					return false;
				}
			})
			.setFieldNamingStrategy(new FieldNamingStrategy() {
				@Override
				public String translateName(Field f) {
					// Only reached for annotated fields, so getAnnotation is not null here; a
					// field count marked with name cnt maps to key cnt.
					return f.getAnnotation(JsonColunm.class).name();
				}
			})
			.create();

	public static String toJson(Object bean) {
		return GSON.toJson(bean);
	}

	/** null或空文本得到null */
	public static <T> T fromJson(String json, Class<T> cls) {
		return GSON.fromJson(json, cls);
	}

	/**
	 * Use this overload for generic targets such as a list type, which a Class cannot express.
	 */
	public static <T> T fromJson(String json, Type type) {
		return GSON.fromJson(json, type);
	}

	public static class TypeToken {

		/** 类型的原始类，如 List&lt;String&gt; 得到 List */
		public static Class<?> getRawType(Type type) {
			return com.google.gson.reflect.TypeToken.get(type).getRawType();
		}
	}
}
