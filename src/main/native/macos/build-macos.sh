#!/bin/sh
# Builds libLaunchServices.jnilib, the native library of com.dormelio.platform.macos.LaunchServicesJNI,
# on Mac OS X (Xcode command line tools and a JDK needed), and stores it where LaunchServicesJNI
# looks for its bundled copy: src/main/resources/com/dormelio/platform/macos/<arch>/.
#   sh build-macos.sh            (arch x86_64; "sh build-macos.sh x86" or "ppc" for the others)
set -e
ARCH=${1:-x86_64}
case "$ARCH" in x86) CCARCH=i386 ;; *) CCARCH=$ARCH ;; esac
HERE=$(cd "$(dirname "$0")" && pwd)
JAVA_HOME=${JAVA_HOME:-$(/usr/libexec/java_home)}
OUT="$HERE/../../resources/com/dormelio/platform/macos/$ARCH"
mkdir -p "$OUT"
cc -arch "$CCARCH" -bundle -o "$OUT/libLaunchServices.jnilib" \
    -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/darwin" \
    "$HERE/LaunchServicesJNI.c" -framework CoreServices
echo "built $OUT/libLaunchServices.jnilib"
