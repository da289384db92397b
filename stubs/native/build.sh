#!/bin/sh
# Builds the stand-in for the native filter engine (see meq_stub.c) into the three libraries
# that MultEqData loads: libc++_shared.so and libmeqNativeWrapper_Android.so (empty) and
# libmeqNativeWrapperjniAndroid.so (the 23 JNI functions of MultEqController).
# Usage: build.sh OUTPUT_DIR     (uses $CC, default gcc; $JAVA_HOME, default from javac)
set -eu
if [ $# -ne 1 ]; then
    echo "usage: $0 OUTPUT_DIR" >&2
    exit 2
fi
out=$1
here=$(cd "$(dirname "$0")" && pwd)
CC=${CC:-gcc}
if [ -z "${JAVA_HOME:-}" ]; then
    javac_path=$(command -v javac) || { echo "javac not found; set JAVA_HOME" >&2; exit 1; }
    JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$javac_path")")")
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "no jni.h under $JAVA_HOME/include" >&2
    exit 1
fi
mkdir -p "$out"
flags="-shared -fPIC -O2 -Wall -Wextra -I$JAVA_HOME/include -I$JAVA_HOME/include/linux"
$CC $flags -fvisibility=hidden -pthread -o "$out/libmeqNativeWrapperjniAndroid.so" "$here/meq_stub.c" -lm
$CC $flags -o "$out/libmeqNativeWrapper_Android.so" -x c /dev/null
$CC $flags -o "$out/libc++_shared.so" -x c /dev/null
echo "built in $out: libc++_shared.so libmeqNativeWrapper_Android.so libmeqNativeWrapperjniAndroid.so"
