/* Stand-in for FFmpegKit's own native libraries (c++_shared, ffmpegkit_abidetect, ffmpegkit), which are not served.
 * AudioEngine.isFFmpegLoaded() loads them by name before it runs anything; the work itself is done by Debian's
 * ffmpeg and ffprobe programs (see stubs/com/arthenica/ffmpegkit). tools/native.sh builds this file under each name. */
int ffmpegkit_stand_in(void) { return 0; }
