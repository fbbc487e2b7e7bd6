package app.res;

import h.o.o;

import java.io.Serializable;

/**
 * Adding Serializable lets a lambda whose target type is this interface be serialized.
 */
public interface SerializableFunc<A1, R> extends o<A1, R>, Serializable {}
