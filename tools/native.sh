#!/bin/bash
# native.sh ROOT OUT_DIR: builds the JNI libraries the programs load, and links Debian's FFmpeg libraries beside them,
# so that the tests' java.library.path is this one folder on any architecture.
#  - libsoundtouch_jni.so : the project's SoundTouch bridge (src/main/cpp), against Debian's libsoundtouch
#  - libc++_shared.so, libffmpegkit_abidetect.so, libffmpegkit.so : the FFmpegKit stand-in's own small libraries (stubs/native)
#  - libav*.so, libsw*.so : Debian's libav*-dev packages
set -euo pipefail
root=$1; out=$2
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
jni=(-I"$jdk/include" -I"$jdk/include/linux")
for lib in c++_shared ffmpegkit_abidetect ffmpegkit; do
  gcc -shared -fPIC -O2 -o "$out/lib$lib.so" "$root/stubs/native/ffmpegkit_libs.c"
done
if [ -f "$root/src/main/cpp/soundtouch_jni.cpp" ]; then
  g++ -shared -fPIC -O2 "${jni[@]}" $(pkg-config --cflags soundtouch) -o "$out/libsoundtouch_jni.so" \
    "$root/src/main/cpp/soundtouch_jni.cpp" $(pkg-config --libs soundtouch)
fi
for lib in avutil swresample swscale avcodec avformat avfilter avdevice; do
  so=$(gcc -print-file-name="lib$lib.so")
  [ -f "$so" ] || { echo "lib$lib.so missing: apt-get install -y lib$lib-dev" >&2; exit 1; }
  ln -sf "$so" "$out/lib$lib.so"
done
echo "native: $(ls "$out" | wc -l) libraries in $out"
