#!/bin/sh
# Builds the JNI library "native" that patch/FileUtil loads (System.loadLibrary("native")):
# <buildDir>/native/libnative.so from bspatch.c, with the JDK's JNI headers and libbz2.
# The build calls it in the compile phase: sh src/main/native/build.sh <buildDir>
set -e
BUILD_DIR=${1:-target}
SRC_DIR=$(dirname "$0")
JDK_HOME=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$BUILD_DIR/native"
gcc -shared -fPIC -O2 -Wall \
    -I"$JDK_HOME/include" -I"$JDK_HOME/include/linux" \
    -o "$BUILD_DIR/native/libnative.so" "$SRC_DIR/bspatch.c" -lbz2
