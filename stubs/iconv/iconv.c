/*
 * Stand-in for the native iconv library that ZBar's JNI code links against and that
 * ScanQrCodeActivity loads with System.loadLibrary("iconv"). The ZBar stand-in in stubs/zbar is
 * plain Java and calls nothing native, so this library only has to exist and load: it holds no
 * code. The build compiles it to target/native/libiconv.so.
 */
