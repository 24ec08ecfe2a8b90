/**
 * The shell's tests draw real screens (native graphics), and all run in one Robolectric sandbox,
 * the one class loader that may load the engine stand-in library.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.evmeren.rxjh;

import org.robolectric.annotation.GraphicsMode;
