/* Stand-in for the native game engine (libInterfaceJava2C) and its update module (libVersionUpdate).
   The engine itself is not rebuilt: each native answers what lets the Java side go on. */
#include <jni.h>
