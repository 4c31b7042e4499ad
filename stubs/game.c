/* Stand-in for the native game library libgame.so, so that System.loadLibrary("game") loads; it does nothing. */
