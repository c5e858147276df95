/*
 * Caches the initializer's result until reset clears it, and the next getValue then builds a fresh
 * one.
 */
package com.norroria.flynetwork;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

public final class ResettableLazy<T> {
	private volatile Object cachedValue;
	private final Function0<? extends T> initializer;

	public ResettableLazy(Function0<? extends T> initializer) {
		super();
		Intrinsics.checkNotNullParameter(initializer, "initializer");
		this.initializer = (Function0)initializer;
	}

	public final T getValue() {
		// Double-checked locking: the volatile read skips the lock once a value is cached, and the
		// inner check stops two threads from both running the initializer.
		if(this.cachedValue == null) {
			synchronized(this) {
				if (cachedValue == null) {
					cachedValue = initializer.invoke();
				}
				Unit unit = Unit.INSTANCE;
			}
		}

		// Reads the field once, so the null check and the return see the same value.
		Object value = cachedValue;
		Intrinsics.checkNotNull(value);
		return (T)value;
	}

	public final void reset() {
		this.cachedValue = null;
	}
}
