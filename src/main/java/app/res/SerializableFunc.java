/*
 * Lets one type, or a lambda, be both an RxJava Func1 and Serializable.
 */
package app.res;

import rx.functions.Func1;

import java.io.Serializable;

public interface SerializableFunc<A1, R> extends Func1<A1, R>, Serializable {}
