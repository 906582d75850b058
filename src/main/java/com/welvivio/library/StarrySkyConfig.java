package com.welvivio.library;

import android.content.Context;

import com.welvivio.library.registry.StarrySkyRegistry;

/**
 * Passed to {@link StarrySky#init}; subclasses override the two hooks to set options and register
 * parts. The defaults change nothing.
 */
public class StarrySkyConfig {

    public void applyOptions(Context context, StarrySkyBuilder builder) {

    }

    public void applyStarrySkyRegistry(Context context, StarrySkyRegistry registry) {

    }
}
