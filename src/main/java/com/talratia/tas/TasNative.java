/*
 * Declares native methods with single-letter names and no Java bodies, distinguished only by their
 * parameter lists. JNI binds each overloaded native method by name and argument signature, so
 * renaming one or changing a parameter type breaks the binding, which shows up as
 * UnsatisfiedLinkError when the method is called. Most methods take a long handle first. Array
 * parameters such as long[] error or int[] result give the native side a place to write values the
 * caller reads afterwards.
 */
package com.talratia.tas;

public final class TasNative {

	public final static native int
	a(long name_handle,
	  int[] ints);

	public final static native int
	a(long data_ref_handle,
	  int option,
	  long search_key,
	  TAS_DRA_ITEM_INFO info);

	public final static native int
	a(long data_ref_handle,
	  TAS_VERSION_INFO version_info);

	public final static native int
	a(long data_ref_handle,
	  String option_name);

	public final static native int
	b(long data_ref_handle,
	  String option_name);

	public final static native int
	a(long item_name_handle,
	  String item_name,
	  String value);

	public final static native int
	a(long item_name_handle,
	  String item_name,
	  byte[] bytes,
	  long[] error);

	public final static native int
	a(long item_name_handle,
	  String item_name,
	  int[] ints);

	public final static native int
	a(long item_name_handle,
	  byte[] buffer,
	  long[] error);

	public final static native int
	b(long item_name_handle,
	  byte[] buffer,
	  long[] error);

	public final static native int
	a(long item_name_handle,
	  String listener_item_name,
	  int event,
	  byte[] bytes,
	  long[] error);

	public final static native int
	a(long item_name_handle,
	  String listener_item_name,
	  int event,
	  long[] error);

	public final static native int
	a(long item_name_handle,
	  String item_name,
	  long search_key,
	  TAS_DRA_ITEM_INFO info);

	public final static native int
	a(String resource_name);

	public final static native int
	b(String resource_name);

	public final static native int
	a(String regex_item_name,
	  byte[] args,
	  long[] error);

	public final static native int
	a(int data_collection_option);

	public final static native int
	a(byte[] buffer,
	  long length,
	  String end_tag,
	  int[] result);

	public final static native int
	a(byte[] buffer,
	  long[] string_item_handle_ptr);

	/**
	 * a() and b() return long handles, and a(long) and b(long) each take one back. This matches
	 * the shape of the c() and c(long) pair that private_tas_init_values uses to get and release
	 * its pointer.
	 */
	public final static native long
	a();

	public final static native void
	a(long context_handle);

	public final static native long
	b();

	public final static native void
	b(long handle);

	public final static native int
	a(int[] ints);

	public final static native int
	a(long[] longs);

	public final static native int
	a(long[] longs,
	  String name);

	/**
	 * Each method in this run takes a handle and a TAS_DRA_ITEM_INFO. The getters return int, long
	 * or String, and the void methods take an int, long or String value.
	 */
	public final static native int
	b(long handle,
	  TAS_DRA_ITEM_INFO info);

	/**
	 * Java rejects overloads that differ only in return type, so a long-returning method with the
	 * same parameters as b has to use another name.
	 */
	public final static native long
	f(long handle,
	  TAS_DRA_ITEM_INFO info);

	public final static native String
	a(long handle,
	  TAS_DRA_ITEM_INFO info);

	public final static native String
	e(long handle,
	  TAS_DRA_ITEM_INFO info);

	public final static native int
	c(long handle,
	  TAS_DRA_ITEM_INFO info);

	public final static native int
	d(long handle,
	  TAS_DRA_ITEM_INFO info);

	public final static native void
	a(long handle,
	  TAS_DRA_ITEM_INFO info,
	  int value);

	/**
	 * This differs from the previous a only in the last type. An int argument picks the int
	 * overload, so passing 5L, not 5, reaches this one.
	 */
	public final static native void
	a(long handle,
	  TAS_DRA_ITEM_INFO info,
	  long value);

	public final static native void
	b(long handle,
	  TAS_DRA_ITEM_INFO info,
	  int value);

	public final static native void
	c(long handle,
	  TAS_DRA_ITEM_INFO info,
	  int value);

	public final static native void
	a(long handle,
	  TAS_DRA_ITEM_INFO info,
	  String value);

	public final static native void
	b(long handle,
	  TAS_DRA_ITEM_INFO info,
	  String value);

	/**
	 * Int getters b through g on TAS_VERSION_INFO, each paired with a void method a through f that
	 * takes an int.
	 */
	public final static native int
	b(long handle,
	  TAS_VERSION_INFO version);

	public final static native int
	c(long handle,
	  TAS_VERSION_INFO version);

	public final static native int
	d(long handle,
	  TAS_VERSION_INFO version);

	public final static native int
	e(long handle,
	  TAS_VERSION_INFO version);

	public final static native int
	f(long handle,
	  TAS_VERSION_INFO version);

	public final static native int
	g(long handle,
	  TAS_VERSION_INFO version);

	public final static native void
	a(long handle,
	  TAS_VERSION_INFO version,
	  int mode);

	public final static native void
	b(long handle,
	  TAS_VERSION_INFO version,
	  int extra_flag);

	public final static native void
	c(long handle,
	  TAS_VERSION_INFO version,
	  int data);

	public final static native void
	d(long handle,
	  TAS_VERSION_INFO version,
	  int version_level);

	public final static native void
	e(long handle,
	  TAS_VERSION_INFO version,
	  int info);

	public final static native void
	f(long handle,
	  TAS_VERSION_INFO version,
	  int option);

	/**
	 * These differ from earlier methods only in arity or parameter type. For example, c(), c(long)
	 * and c(int) are three separate bindings.
	 */
	public final static native int
	c();

	public final static native int
	d();

	public final static native int
	e();

	public final static native int
	f();

	public final static native int
	g();

	public final static native int
	c(long handle);

	public final static native int
	d(long handle);

	public final static native int
	b(int flags);

	public final static native int
	c(int code);

	public final static native int
	h();

}
