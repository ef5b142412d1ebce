/*
 * Thin wrappers over one shared Gson instance that turn objects into JSON and JSON back into a
 * single bean or a list.
 */
package com.ixvoro.lvyeyuan.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 工具
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static String GsonString(Object object) {
		return gson.toJson(object);
	}

	public static <T> T GsonToBean(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> GsonToList(String json, Class<T> cls) {
		// Passing the parameterized List type makes Gson build elements of cls instead of generic
		// maps.
		return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
	}
}
