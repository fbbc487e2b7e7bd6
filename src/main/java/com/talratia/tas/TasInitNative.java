/*
 * Declares native methods for initialization and for the init-values and string-item objects, with
 * no Java bodies. Overloads that share a single-letter name are distinguished only by their
 * parameter lists. Most take a long pointer followed by the Java wrapper it belongs to.
 * private_tas_init_values gets its pointer from c(), releases it with c(long), and reads or writes
 * its tag through the two a overloads taking init_values; TasInitBridge calls the seven-parameter
 * a.
 */
package com.talratia.tas;

public final class TasInitNative {

	public final native static long c();

	public final native static void c(long init_values_handle);

	public final native static long a();

	public final native static void a(long string_item_handle);

	public final native static void a(long string_item_handle,
					  TasStringItemHandle item_name,
					  String value);

	public final native static void b(long string_item_handle,
					  TasStringItemHandle item_data,
					  String value);

	public final native static String b(long string_item_handle,
					    TasStringItemHandle item);

	public final native static void c(long string_item_handle,
					  TasStringItemHandle item_text,
					  String value);

	public final native static String c(long string_item_handle,
					    TasStringItemHandle item);

	/**
	 * Differs from the String-valued a only in its last parameter, so an int argument selects this
	 * overload.
	 */
	public final native static void a(long string_item_handle,
					  TasStringItemHandle int_ptr,
					  int value);

	public final native static void d(long string_item_handle,
					  TasStringItemHandle item_label,
					  String value);

	public final native static String d(long string_item_handle,
					    TasStringItemHandle item);

	public final native static String e(long string_item_handle,
					    TasStringItemHandle item);

	public final native static String a(long init_values_handle,
					    private_tas_init_values init_values);

	public final native static void a(long init_values_handle,
					  private_tas_init_values init_values,
					  String item);

	public final native static long b();

	public final native static void b(long item_handle);

	public final native static void a(long item_handle,
					  TasItemHandle item_int,
					  int value);

	public final native static void a(long item_handle,
					  TasItemHandle item_long,
					  long value);

	public final native static long b(long item_handle,
					  TasItemHandle item);

	public final native static int a(long item_handle,
					 TasItemHandle query_item);

	public final native static int a(long string_item_handle,
					 TasStringItemHandle query_string_item);

	/**
	 * The three initialization overloads share their first five parameters. The second adds a
	 * long, and the third adds linked items and a count.
	 */
	public native static int a(long string_item_ptr,
				   TasStringItemHandle string_item_handle,
				   long init_values_handle,
				   private_tas_init_values init_values,
				   int option);

	public native static int a(long string_item_ptr,
				   TasStringItemHandle string_item_handle,
				   long init_values_handle,
				   private_tas_init_values init_values,
				   int option,
				   long extra_timeout);

	public final native static int a(long string_item_ptr,
					 TasStringItemHandle string_item_handle,
					 long init_values_handle,
					 private_tas_init_values init_values,
					 int option,
					 TasItemHandle[] linked_items,
					 int n_items);
}
